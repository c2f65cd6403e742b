package com.fentalia.ui.screen.dashboard

/* synthetic */ abstract class ManageSlotFragmentExternalSyntheticApiModelOutline0
