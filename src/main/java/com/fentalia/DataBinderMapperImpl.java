/*
 * Connects three layouts of this module to their generated binding classes and answers the reverse
 * lookups the data binding runtime asks for. getDataBinder turns a layout resource id into a small
 * internal id, checks that the root view's tag matches that layout, and then builds the matching
 * binding. getLayoutId maps a tag string back to its layout id. convertBrIdToString turns a
 * property id into its name. All tables are static and are filled once, in static initializers,
 * before any method reads them.
 */
package com.fentalia;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.fentalia.databinding.AppListDialogFragmentBindingImpl;
import com.fentalia.databinding.AppListItemBindingImpl;
import com.fentalia.databinding.ConfigNamingDialogFragmentBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
    // Maps layout resource ids to the internal binding ids used below
    public static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP;

    /**
     * Property names indexed by id, 0 to 24; each key equals its position.
     */
    public static class InnerBrLookup {
        public static final SparseArray<String> sKeys;

        static {
            sKeys = new SparseArray<>(25);
            sKeys.put(0, "_all");
            sKeys.put(1, "ableToExcludePrivateIps");
            sKeys.put(2, "addresses");
            sKeys.put(3, "allowedIps");
            sKeys.put(4, "collection");
            sKeys.put(5, "config");
            sKeys.put(6, "dnsServers");
            sKeys.put(7, "endpoint");
            sKeys.put(8, "excludedApplications");
            sKeys.put(9, "excludingPrivateIps");
            sKeys.put(10, "fragment");
            sKeys.put(11, "includedApplications");
            sKeys.put(12, "item");
            sKeys.put(13, "key");
            sKeys.put(14, "lastUsedTunnel");
            sKeys.put(15, "listenPort");
            sKeys.put(16, "mtu");
            sKeys.put(17, "name");
            sKeys.put(18, "persistentKeepalive");
            sKeys.put(19, "preSharedKey");
            sKeys.put(20, "privateKey");
            sKeys.put(21, "publicKey");
            sKeys.put(22, "selected");
            sKeys.put(23, "state");
            sKeys.put(24, "statistics");
        }
    }

    /**
     * Reverse table from a root-view tag string to its layout resource id; these are the same tag
     * strings getDataBinder checks.
     */
    public static class InnerLayoutIdLookup {
        public static final HashMap<String, Integer> sKeys;

        static {
            sKeys = new HashMap<>(3);
            sKeys.put("layout/app_list_dialog_fragment_0", Integer.valueOf(R.layout.app_list_dialog_fragment));
            sKeys.put("layout/app_list_item_0", Integer.valueOf(R.layout.app_list_item));
            sKeys.put("layout/config_naming_dialog_fragment_0", Integer.valueOf(R.layout.config_naming_dialog_fragment));
        }
    }

    static {
        // Internal ids start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 can
        // mean "not a layout of this module".
        INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(3);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.app_list_dialog_fragment, 1);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.app_list_item, 2);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.config_naming_dialog_fragment, 3);
    }

    @Override // androidx.databinding.DataBinderMapper
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // For example, R.layout.app_list_item gives 2, while an unknown layout gives 0 and falls
        // through to return null.
        int internalId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if (internalId > 0) {
            Object tag = view.getTag();
            // A known layout whose root view has no tag throws here; an unknown layout returns
            // null without reading the tag.
            if (tag != null) {
                // Branch order maps 1 to app_list_dialog_fragment, 2 to app_list_item and 3 to
                // config_naming_dialog_fragment.
                if (internalId != 1) {
                    if (internalId != 2) {
                        if (internalId == 3) {
                            if ("layout/config_naming_dialog_fragment_0".equals(tag)) {
                                return new ConfigNamingDialogFragmentBindingImpl(component, view);
                            }
                            // A tag from a different layout is rejected with an exception rather
                            // than returning null.
                            throw new IllegalArgumentException("The tag for config_naming_dialog_fragment is invalid. Received: " + tag);
                        }
                    } else if ("layout/app_list_item_0".equals(tag)) {
                        return new AppListItemBindingImpl(component, view);
                    } else {
                        throw new IllegalArgumentException("The tag for app_list_item is invalid. Received: " + tag);
                    }
                } else if ("layout/app_list_dialog_fragment_0".equals(tag)) {
                    return new AppListDialogFragmentBindingImpl(component, view);
                } else {
                    throw new IllegalArgumentException("The tag for app_list_dialog_fragment is invalid. Received: " + tag);
                }
            } else {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }

    @Override // androidx.databinding.DataBinderMapper
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // No binding is built here: a null or empty array, an unknown layout or a tagged first
        // view all return null, and only an untagged first view of a known layout throws.
        if (views == null || views.length == 0 || INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId) <= 0 || views[0].getTag() != null) {
            return null;
        }
        throw new RuntimeException("view must have a tag");
    }

    @Override // androidx.databinding.DataBinderMapper
    public int getLayoutId(String tag) {
        // 0 means no layout of this module carries the tag.
        if (tag == null) {
            return 0;
        }
        // For example, "layout/app_list_item_0" yields R.layout.app_list_item, while an
        // unrecognised tag yields 0.
        Integer layoutId = InnerLayoutIdLookup.sKeys.get(tag);
        return layoutId == null ? 0 : layoutId.intValue();
    }

    @Override // androidx.databinding.DataBinderMapper
    public String convertBrIdToString(int localId) {
        // For example, 5 yields "config"; an id outside 0 to 24 yields null.
        return InnerBrLookup.sKeys.get(localId);
    }

    @Override // androidx.databinding.DataBinderMapper
    public List<DataBinderMapper> collectDependencies() {
        // Lists one other mapper, from the base adapters library, so its layouts and ids are
        // resolved alongside these.
        ArrayList<DataBinderMapper> arrayList = new ArrayList<>(1);
        arrayList.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return arrayList;
    }
}
