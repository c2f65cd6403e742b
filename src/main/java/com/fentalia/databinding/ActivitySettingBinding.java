/*
 * Holds typed references to the views that the activity_setting layout must contain, so callers
 * reach widgets through fields instead of repeated id lookups. An instance comes from inflate,
 * which builds the view tree from R.layout.activity_setting and then calls bind, or from bind
 * directly on a tree that is already inflated. bind looks up each required id below the root in a
 * fixed order and passes the results to the constructor. At the first id that is not found, bind
 * stops and throws a NullPointerException naming it, so a binding it returns never holds a null
 * field. The root must be a ConstraintLayout, and it is stored twice, as rootView and as
 * cvRootSetting.
 */
package com.fentalia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.gms.ads.AdView;
import com.fentalia.R;

/**
 * Each field is assigned once in the constructor and never reassigned, so one binding describes
 * one view tree for its whole life; inflating or binding again gives a separate binding for a new
 * tree.
 */
public final class ActivitySettingBinding implements ViewBinding {
  /**
   * Top of the bound tree and the value getRoot returns; when built by bind it is the same object
   * as cvRootSetting, because the root is cast once for each.
   */
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * Found by R.id.adView; bind accepts only a view of class AdView under that id.
   */
  @NonNull
  public final AdView adView;

  /**
   * The single CheckBox in the layout; bind fails if R.id.checkBox is absent.
   */
  @NonNull
  public final CheckBox checkBox;

  /**
   * This field and the other cv fields except cvRootSetting are ConstraintLayout descendants found
   * by their own ids; a view of another class under one of these ids makes bind fail with a
   * ClassCastException rather than the missing-view error.
   */
  @NonNull
  public final ConstraintLayout cvBitTorrent;

  @NonNull
  public final ConstraintLayout cvChooseDns;

  @NonNull
  public final ConstraintLayout cvConfigFile;

  @NonNull
  public final ConstraintLayout cvIpv6;

  @NonNull
  public final ConstraintLayout cvKillSwitchNative;

  @NonNull
  public final ConstraintLayout cvLogFile;

  @NonNull
  public final ConstraintLayout cvMockLocation;

  @NonNull
  public final ConstraintLayout cvParentalControl;

  @NonNull
  public final ConstraintLayout cvReconnect;

  /**
   * Not found by id: bind fills it with the root itself, so it refers to the same object as
   * rootView.
   */
  @NonNull
  public final ConstraintLayout cvRootSetting;

  /**
   * Unlike cvRootSetting, this one is a descendant looked up under R.id.cvSettingMain, so it is a
   * different view from the root.
   */
  @NonNull
  public final ConstraintLayout cvSettingMain;

  @NonNull
  public final ConstraintLayout cvSmartStr;

  @NonNull
  public final ConstraintLayout cvVpnProtocol;

  @NonNull
  public final ConstraintLayout cvsplitTunnel;

  /**
   * The ImageView fields are plain references; click handling or image changes on them are set by
   * the holder of the binding.
   */
  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivKillSwitchInfo;

  @NonNull
  public final ImageView ivRightConfig;

  @NonNull
  public final ImageView ivRightKillNative;

  @NonNull
  public final ImageView ivRightLog;

  @NonNull
  public final ImageView ivTroubleDnsInfo;

  @NonNull
  public final ImageView ivplitTunnelRightLog;

  /**
   * A NestedScrollView found under R.id.nvAccount; bind requires that class, not just any scroll
   * container.
   */
  @NonNull
  public final NestedScrollView nvAccount;

  /**
   * The ProgressBar under R.id.progressBar; its visibility and progress are left to the holder of
   * the binding.
   */
  @NonNull
  public final ProgressBar progressBar;

  /**
   * The Switch fields only store the widgets; their checked state and listeners are set by the
   * holder of the binding.
   */
  @NonNull
  public final Switch switchBitTorrent;

  @NonNull
  public final Switch switchIpv6;

  @NonNull
  public final Switch switchMockLocation;

  @NonNull
  public final Switch switchParentalControl;

  @NonNull
  public final Switch switchReconnect;

  @NonNull
  public final Switch switchSmartStr;

  /**
   * tvCurrentDns and tvCurrentVpnProto are separate TextViews from the tvSetting and tvDetail
   * fields and are bound under their own ids.
   */
  @NonNull
  public final TextView tvCurrentDns;

  @NonNull
  public final TextView tvCurrentVpnProto;

  /**
   * The tvDetail fields are TextViews looked up one by one; each must exist under its own id, or
   * bind throws at the first one that is absent.
   */
  @NonNull
  public final TextView tvDetailBitTorrent;

  @NonNull
  public final TextView tvDetailConfigFile;

  @NonNull
  public final TextView tvDetailDns;

  @NonNull
  public final TextView tvDetailIpv6;

  @NonNull
  public final TextView tvDetailKillSwitchNative;

  @NonNull
  public final TextView tvDetailLogFile;

  @NonNull
  public final TextView tvDetailMockLocation;

  @NonNull
  public final TextView tvDetailParentalControl;

  @NonNull
  public final TextView tvDetailReconnect;

  @NonNull
  public final TextView tvDetailSmartStr;

  @NonNull
  public final TextView tvDetailVpnProto;

  @NonNull
  public final TextView tvDetailplitTunnel;

  @NonNull
  public final TextView tvOverride;

  /**
   * The tvSetting fields follow the same rule as the tvDetail fields: each is required, and each
   * is checked in the order written in bind.
   */
  @NonNull
  public final TextView tvSettingBitTorrent;

  @NonNull
  public final TextView tvSettingConfigFile;

  @NonNull
  public final TextView tvSettingDns;

  @NonNull
  public final TextView tvSettingIpv6;

  @NonNull
  public final TextView tvSettingKillSwitchNative;

  @NonNull
  public final TextView tvSettingLogFile;

  @NonNull
  public final TextView tvSettingMockLocation;

  @NonNull
  public final TextView tvSettingParentalControl;

  @NonNull
  public final TextView tvSettingReconnect;

  @NonNull
  public final TextView tvSettingSmartStr;

  @NonNull
  public final TextView tvSettingVpnProto;

  @NonNull
  public final TextView tvSettingplitTunnel;

  @NonNull
  public final TextView tvTitle;

  /**
   * A second title view next to tvTitle, bound under its own id R.id.tvTitleForFragment.
   */
  @NonNull
  public final TextView tvTitleForFragment;

  @NonNull
  public final TextView tvTroubleDns;

  /**
   * The viewLine fields are typed as plain View, so any view class placed under these ids is
   * accepted; only a missing id makes bind fail.
   */
  @NonNull
  public final View viewLineBitTorrent;

  @NonNull
  public final View viewLineConfigFile;

  @NonNull
  public final View viewLineDns;

  @NonNull
  public final View viewLineIpv6;

  @NonNull
  public final View viewLineKillSwitchNative;

  @NonNull
  public final View viewLineLogFile;

  @NonNull
  public final View viewLineMockLocation;

  @NonNull
  public final View viewLineParentalControl;

  @NonNull
  public final View viewLineReconnect;

  @NonNull
  public final View viewLineSmartStr;

  @NonNull
  public final View viewLineVpnProto;

  @NonNull
  public final View viewLineplitTunnel;

  public ActivitySettingBinding(@NonNull ConstraintLayout rootView, @NonNull AdView adView,
      @NonNull CheckBox checkBox, @NonNull ConstraintLayout cvBitTorrent,
      @NonNull ConstraintLayout cvChooseDns, @NonNull ConstraintLayout cvConfigFile,
      @NonNull ConstraintLayout cvIpv6, @NonNull ConstraintLayout cvKillSwitchNative,
      @NonNull ConstraintLayout cvLogFile, @NonNull ConstraintLayout cvMockLocation,
      @NonNull ConstraintLayout cvParentalControl, @NonNull ConstraintLayout cvReconnect,
      @NonNull ConstraintLayout cvRootSetting, @NonNull ConstraintLayout cvSettingMain,
      @NonNull ConstraintLayout cvSmartStr, @NonNull ConstraintLayout cvVpnProtocol,
      @NonNull ConstraintLayout cvsplitTunnel, @NonNull ImageView ivBack,
      @NonNull ImageView ivKillSwitchInfo, @NonNull ImageView ivRightConfig,
      @NonNull ImageView ivRightKillNative, @NonNull ImageView ivRightLog,
      @NonNull ImageView ivTroubleDnsInfo, @NonNull ImageView ivplitTunnelRightLog,
      @NonNull NestedScrollView nvAccount, @NonNull ProgressBar progressBar,
      @NonNull Switch switchBitTorrent, @NonNull Switch switchIpv6,
      @NonNull Switch switchMockLocation, @NonNull Switch switchParentalControl,
      @NonNull Switch switchReconnect, @NonNull Switch switchSmartStr, @NonNull TextView tvCurrentDns,
      @NonNull TextView tvCurrentVpnProto, @NonNull TextView tvDetailBitTorrent,
      @NonNull TextView tvDetailConfigFile, @NonNull TextView tvDetailDns,
      @NonNull TextView tvDetailIpv6, @NonNull TextView tvDetailKillSwitchNative,
      @NonNull TextView tvDetailLogFile, @NonNull TextView tvDetailMockLocation,
      @NonNull TextView tvDetailParentalControl, @NonNull TextView tvDetailReconnect,
      @NonNull TextView tvDetailSmartStr, @NonNull TextView tvDetailVpnProto,
      @NonNull TextView tvDetailplitTunnel, @NonNull TextView tvOverride,
      @NonNull TextView tvSettingBitTorrent, @NonNull TextView tvSettingConfigFile,
      @NonNull TextView tvSettingDns, @NonNull TextView tvSettingIpv6,
      @NonNull TextView tvSettingKillSwitchNative, @NonNull TextView tvSettingLogFile,
      @NonNull TextView tvSettingMockLocation, @NonNull TextView tvSettingParentalControl,
      @NonNull TextView tvSettingReconnect, @NonNull TextView tvSettingSmartStr,
      @NonNull TextView tvSettingVpnProto, @NonNull TextView tvSettingplitTunnel,
      @NonNull TextView tvTitle, @NonNull TextView tvTitleForFragment,
      @NonNull TextView tvTroubleDns, @NonNull View viewLineBitTorrent,
      @NonNull View viewLineConfigFile, @NonNull View viewLineDns, @NonNull View viewLineIpv6,
      @NonNull View viewLineKillSwitchNative, @NonNull View viewLineLogFile,
      @NonNull View viewLineMockLocation, @NonNull View viewLineParentalControl,
      @NonNull View viewLineReconnect, @NonNull View viewLineSmartStr, @NonNull View viewLineVpnProto,
      @NonNull View viewLineplitTunnel) {
    // Set first; getRoot depends on this field alone.
    this.rootView = rootView;
    this.adView = adView;
    this.checkBox = checkBox;
    this.cvBitTorrent = cvBitTorrent;
    this.cvChooseDns = cvChooseDns;
    this.cvConfigFile = cvConfigFile;
    this.cvIpv6 = cvIpv6;
    this.cvKillSwitchNative = cvKillSwitchNative;
    this.cvLogFile = cvLogFile;
    this.cvMockLocation = cvMockLocation;
    this.cvParentalControl = cvParentalControl;
    this.cvReconnect = cvReconnect;
    // When called from bind, this receives the same object as rootView.
    this.cvRootSetting = cvRootSetting;
    this.cvSettingMain = cvSettingMain;
    this.cvSmartStr = cvSmartStr;
    this.cvVpnProtocol = cvVpnProtocol;
    this.cvsplitTunnel = cvsplitTunnel;
    this.ivBack = ivBack;
    this.ivKillSwitchInfo = ivKillSwitchInfo;
    this.ivRightConfig = ivRightConfig;
    this.ivRightKillNative = ivRightKillNative;
    this.ivRightLog = ivRightLog;
    this.ivTroubleDnsInfo = ivTroubleDnsInfo;
    this.ivplitTunnelRightLog = ivplitTunnelRightLog;
    this.nvAccount = nvAccount;
    this.progressBar = progressBar;
    this.switchBitTorrent = switchBitTorrent;
    this.switchIpv6 = switchIpv6;
    this.switchMockLocation = switchMockLocation;
    this.switchParentalControl = switchParentalControl;
    this.switchReconnect = switchReconnect;
    this.switchSmartStr = switchSmartStr;
    this.tvCurrentDns = tvCurrentDns;
    this.tvCurrentVpnProto = tvCurrentVpnProto;
    this.tvDetailBitTorrent = tvDetailBitTorrent;
    this.tvDetailConfigFile = tvDetailConfigFile;
    this.tvDetailDns = tvDetailDns;
    this.tvDetailIpv6 = tvDetailIpv6;
    this.tvDetailKillSwitchNative = tvDetailKillSwitchNative;
    this.tvDetailLogFile = tvDetailLogFile;
    this.tvDetailMockLocation = tvDetailMockLocation;
    this.tvDetailParentalControl = tvDetailParentalControl;
    this.tvDetailReconnect = tvDetailReconnect;
    this.tvDetailSmartStr = tvDetailSmartStr;
    this.tvDetailVpnProto = tvDetailVpnProto;
    this.tvDetailplitTunnel = tvDetailplitTunnel;
    this.tvOverride = tvOverride;
    this.tvSettingBitTorrent = tvSettingBitTorrent;
    this.tvSettingConfigFile = tvSettingConfigFile;
    this.tvSettingDns = tvSettingDns;
    this.tvSettingIpv6 = tvSettingIpv6;
    this.tvSettingKillSwitchNative = tvSettingKillSwitchNative;
    this.tvSettingLogFile = tvSettingLogFile;
    this.tvSettingMockLocation = tvSettingMockLocation;
    this.tvSettingParentalControl = tvSettingParentalControl;
    this.tvSettingReconnect = tvSettingReconnect;
    this.tvSettingSmartStr = tvSettingSmartStr;
    this.tvSettingVpnProto = tvSettingVpnProto;
    this.tvSettingplitTunnel = tvSettingplitTunnel;
    this.tvTitle = tvTitle;
    this.tvTitleForFragment = tvTitleForFragment;
    this.tvTroubleDns = tvTroubleDns;
    this.viewLineBitTorrent = viewLineBitTorrent;
    this.viewLineConfigFile = viewLineConfigFile;
    this.viewLineDns = viewLineDns;
    this.viewLineIpv6 = viewLineIpv6;
    this.viewLineKillSwitchNative = viewLineKillSwitchNative;
    this.viewLineLogFile = viewLineLogFile;
    this.viewLineMockLocation = viewLineMockLocation;
    this.viewLineParentalControl = viewLineParentalControl;
    this.viewLineReconnect = viewLineReconnect;
    this.viewLineSmartStr = viewLineSmartStr;
    this.viewLineVpnProto = viewLineVpnProto;
    this.viewLineplitTunnel = viewLineplitTunnel;
  }

  /**
   * Meets the ViewBinding contract while narrowing the return type to ConstraintLayout, which
   * holds because bind casts the root to that type before building a binding.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the stored root with no new lookup; repeated calls give the same object.
    return rootView;
  }

  /**
   * Builds the view tree and its binding in one step; parent may be null only when attachToParent
   * is false.
   */
  @NonNull
  public static ActivitySettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with parent but attach set to false lets the root's layout parameters be resolved
    // against parent while keeping the decision to attach in the next step.
    View root = inflater.inflate(R.layout.activity_setting, parent, false);
    // With attachToParent true, parent must be non-null, since addView is called on it directly;
    // with false, the root is returned unattached and the caller adds it later.
    if (attachToParent) {
      parent.addView(root);
    }
    // If a required view is missing, bind throws after the root may already have been added to
    // parent, so parent can keep a child whose binding was never returned.
    return bind(root);
  }

  /**
   * Works on a root that is already inflated. The root must contain every required id and must
   * itself be a ConstraintLayout. Example: a root that is a FrameLayout with all ids present fails
   * with a ClassCastException at the cvRootSetting step; the same root without cvReconnect fails
   * earlier with the missing-view NullPointerException naming cvReconnect.
   */
  @NonNull
  public static ActivitySettingBinding bind(@NonNull View rootView) {
    // When a required view is missing, id holds its resource id after the break.
    int id;
    // Each failed lookup breaks out of this labeled block to the shared error path after it, so
    // the block's only normal exit is the return inside it.
    missingId: {
      // id is updated before each lookup so that, after a break, it names the view that was not
      // found. Example: if adView is found but checkBox is not, the next check breaks with id
      // equal to R.id.checkBox.
      id = R.id.adView;
      // findChildViewById searches below rootView; the result's type is taken from this local
      // variable, so a view of another class under the id throws ClassCastException at the
      // assignment instead of returning null.
      AdView adView = ViewBindings.findChildViewById(rootView, id);
      if (adView == null) {
        break missingId;
      }

      id = R.id.checkBox;
      // The same set, look up, test and break pattern repeats for every remaining required view,
      // in the same order as the fields.
      CheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
      if (checkBox == null) {
        break missingId;
      }

      // A ConstraintLayout is required here; a different ViewGroup under this id would fail at the
      // assignment, not at the null test.
      id = R.id.cvBitTorrent;
      ConstraintLayout cvBitTorrent = ViewBindings.findChildViewById(rootView, id);
      if (cvBitTorrent == null) {
        break missingId;
      }

      id = R.id.cvChooseDns;
      ConstraintLayout cvChooseDns = ViewBindings.findChildViewById(rootView, id);
      if (cvChooseDns == null) {
        break missingId;
      }

      id = R.id.cvConfigFile;
      ConstraintLayout cvConfigFile = ViewBindings.findChildViewById(rootView, id);
      if (cvConfigFile == null) {
        break missingId;
      }

      id = R.id.cvIpv6;
      ConstraintLayout cvIpv6 = ViewBindings.findChildViewById(rootView, id);
      if (cvIpv6 == null) {
        break missingId;
      }

      id = R.id.cvKillSwitchNative;
      ConstraintLayout cvKillSwitchNative = ViewBindings.findChildViewById(rootView, id);
      if (cvKillSwitchNative == null) {
        break missingId;
      }

      id = R.id.cvLogFile;
      ConstraintLayout cvLogFile = ViewBindings.findChildViewById(rootView, id);
      if (cvLogFile == null) {
        break missingId;
      }

      id = R.id.cvMockLocation;
      ConstraintLayout cvMockLocation = ViewBindings.findChildViewById(rootView, id);
      if (cvMockLocation == null) {
        break missingId;
      }

      id = R.id.cvParentalControl;
      ConstraintLayout cvParentalControl = ViewBindings.findChildViewById(rootView, id);
      if (cvParentalControl == null) {
        break missingId;
      }

      id = R.id.cvReconnect;
      ConstraintLayout cvReconnect = ViewBindings.findChildViewById(rootView, id);
      if (cvReconnect == null) {
        break missingId;
      }

      // The root itself supplies cvRootSetting with no id lookup; the cast throws
      // ClassCastException if the root is not a ConstraintLayout, and it runs only after every
      // earlier lookup has succeeded.
      ConstraintLayout cvRootSetting = (ConstraintLayout) rootView;

      // Lookups resume below the root after the cast; id still holds R.id.cvReconnect here but is
      // reassigned before the next possible break.
      id = R.id.cvSettingMain;
      ConstraintLayout cvSettingMain = ViewBindings.findChildViewById(rootView, id);
      if (cvSettingMain == null) {
        break missingId;
      }

      id = R.id.cvSmartStr;
      ConstraintLayout cvSmartStr = ViewBindings.findChildViewById(rootView, id);
      if (cvSmartStr == null) {
        break missingId;
      }

      id = R.id.cvVpnProtocol;
      ConstraintLayout cvVpnProtocol = ViewBindings.findChildViewById(rootView, id);
      if (cvVpnProtocol == null) {
        break missingId;
      }

      id = R.id.cvsplitTunnel;
      ConstraintLayout cvsplitTunnel = ViewBindings.findChildViewById(rootView, id);
      if (cvsplitTunnel == null) {
        break missingId;
      }

      // ImageView checks begin here; a subclass of ImageView under these ids is also accepted by
      // the assignment.
      id = R.id.ivBack;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.ivKillSwitchInfo;
      ImageView ivKillSwitchInfo = ViewBindings.findChildViewById(rootView, id);
      if (ivKillSwitchInfo == null) {
        break missingId;
      }

      id = R.id.ivRightConfig;
      ImageView ivRightConfig = ViewBindings.findChildViewById(rootView, id);
      if (ivRightConfig == null) {
        break missingId;
      }

      id = R.id.ivRightKillNative;
      ImageView ivRightKillNative = ViewBindings.findChildViewById(rootView, id);
      if (ivRightKillNative == null) {
        break missingId;
      }

      id = R.id.ivRightLog;
      ImageView ivRightLog = ViewBindings.findChildViewById(rootView, id);
      if (ivRightLog == null) {
        break missingId;
      }

      id = R.id.ivTroubleDnsInfo;
      ImageView ivTroubleDnsInfo = ViewBindings.findChildViewById(rootView, id);
      if (ivTroubleDnsInfo == null) {
        break missingId;
      }

      id = R.id.ivplitTunnelRightLog;
      ImageView ivplitTunnelRightLog = ViewBindings.findChildViewById(rootView, id);
      if (ivplitTunnelRightLog == null) {
        break missingId;
      }

      // Requires a NestedScrollView; a plain ScrollView under this id would throw
      // ClassCastException here.
      id = R.id.nvAccount;
      NestedScrollView nvAccount = ViewBindings.findChildViewById(rootView, id);
      if (nvAccount == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // Switch lookups start here; the checked state found in the tree is left as it is, since
      // bind only collects references.
      id = R.id.switchBitTorrent;
      Switch switchBitTorrent = ViewBindings.findChildViewById(rootView, id);
      if (switchBitTorrent == null) {
        break missingId;
      }

      id = R.id.switchIpv6;
      Switch switchIpv6 = ViewBindings.findChildViewById(rootView, id);
      if (switchIpv6 == null) {
        break missingId;
      }

      id = R.id.switchMockLocation;
      Switch switchMockLocation = ViewBindings.findChildViewById(rootView, id);
      if (switchMockLocation == null) {
        break missingId;
      }

      id = R.id.switchParentalControl;
      Switch switchParentalControl = ViewBindings.findChildViewById(rootView, id);
      if (switchParentalControl == null) {
        break missingId;
      }

      id = R.id.switchReconnect;
      Switch switchReconnect = ViewBindings.findChildViewById(rootView, id);
      if (switchReconnect == null) {
        break missingId;
      }

      id = R.id.switchSmartStr;
      Switch switchSmartStr = ViewBindings.findChildViewById(rootView, id);
      if (switchSmartStr == null) {
        break missingId;
      }

      // TextView lookups run from here through tvTroubleDns; a Button under one of these ids would
      // also pass, because Button extends TextView.
      id = R.id.tvCurrentDns;
      TextView tvCurrentDns = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentDns == null) {
        break missingId;
      }

      id = R.id.tvCurrentVpnProto;
      TextView tvCurrentVpnProto = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentVpnProto == null) {
        break missingId;
      }

      id = R.id.tvDetailBitTorrent;
      TextView tvDetailBitTorrent = ViewBindings.findChildViewById(rootView, id);
      if (tvDetailBitTorrent == null) {
        break missingId;
      }

      id = R.id.tvDetailConfigFile;
      TextView tvDetailConfigFile = ViewBindings.findChildViewById(rootView, id);
      if (tvDetailConfigFile == null) {
        break missingId;
      }

      id = R.id.tvDetailDns;
      TextView tvDetailDns = ViewBindings.findChildViewById(rootView, id);
      if (tvDetailDns == null) {
        break missingId;
      }

      id = R.id.tvDetailIpv6;
      TextView tvDetailIpv6 = ViewBindings.findChildViewById(rootView, id);
      if (tvDetailIpv6 == null) {
        break missingId;
      }

      id = R.id.tvDetailKillSwitchNative;
      TextView tvDetailKillSwitchNative = ViewBindings.findChildViewById(rootView, id);
      if (tvDetailKillSwitchNative == null) {
        break missingId;
      }

      id = R.id.tvDetailLogFile;
      TextView tvDetailLogFile = ViewBindings.findChildViewById(rootView, id);
      if (tvDetailLogFile == null) {
        break missingId;
      }

      id = R.id.tvDetailMockLocation;
      TextView tvDetailMockLocation = ViewBindings.findChildViewById(rootView, id);
      if (tvDetailMockLocation == null) {
        break missingId;
      }

      id = R.id.tvDetailParentalControl;
      TextView tvDetailParentalControl = ViewBindings.findChildViewById(rootView, id);
      if (tvDetailParentalControl == null) {
        break missingId;
      }

      id = R.id.tvDetailReconnect;
      TextView tvDetailReconnect = ViewBindings.findChildViewById(rootView, id);
      if (tvDetailReconnect == null) {
        break missingId;
      }

      id = R.id.tvDetailSmartStr;
      TextView tvDetailSmartStr = ViewBindings.findChildViewById(rootView, id);
      if (tvDetailSmartStr == null) {
        break missingId;
      }

      id = R.id.tvDetailVpnProto;
      TextView tvDetailVpnProto = ViewBindings.findChildViewById(rootView, id);
      if (tvDetailVpnProto == null) {
        break missingId;
      }

      id = R.id.tvDetailplitTunnel;
      TextView tvDetailplitTunnel = ViewBindings.findChildViewById(rootView, id);
      if (tvDetailplitTunnel == null) {
        break missingId;
      }

      id = R.id.tvOverride;
      TextView tvOverride = ViewBindings.findChildViewById(rootView, id);
      if (tvOverride == null) {
        break missingId;
      }

      id = R.id.tvSettingBitTorrent;
      TextView tvSettingBitTorrent = ViewBindings.findChildViewById(rootView, id);
      if (tvSettingBitTorrent == null) {
        break missingId;
      }

      id = R.id.tvSettingConfigFile;
      TextView tvSettingConfigFile = ViewBindings.findChildViewById(rootView, id);
      if (tvSettingConfigFile == null) {
        break missingId;
      }

      id = R.id.tvSettingDns;
      TextView tvSettingDns = ViewBindings.findChildViewById(rootView, id);
      if (tvSettingDns == null) {
        break missingId;
      }

      id = R.id.tvSettingIpv6;
      TextView tvSettingIpv6 = ViewBindings.findChildViewById(rootView, id);
      if (tvSettingIpv6 == null) {
        break missingId;
      }

      id = R.id.tvSettingKillSwitchNative;
      TextView tvSettingKillSwitchNative = ViewBindings.findChildViewById(rootView, id);
      if (tvSettingKillSwitchNative == null) {
        break missingId;
      }

      id = R.id.tvSettingLogFile;
      TextView tvSettingLogFile = ViewBindings.findChildViewById(rootView, id);
      if (tvSettingLogFile == null) {
        break missingId;
      }

      id = R.id.tvSettingMockLocation;
      TextView tvSettingMockLocation = ViewBindings.findChildViewById(rootView, id);
      if (tvSettingMockLocation == null) {
        break missingId;
      }

      id = R.id.tvSettingParentalControl;
      TextView tvSettingParentalControl = ViewBindings.findChildViewById(rootView, id);
      if (tvSettingParentalControl == null) {
        break missingId;
      }

      id = R.id.tvSettingReconnect;
      TextView tvSettingReconnect = ViewBindings.findChildViewById(rootView, id);
      if (tvSettingReconnect == null) {
        break missingId;
      }

      id = R.id.tvSettingSmartStr;
      TextView tvSettingSmartStr = ViewBindings.findChildViewById(rootView, id);
      if (tvSettingSmartStr == null) {
        break missingId;
      }

      id = R.id.tvSettingVpnProto;
      TextView tvSettingVpnProto = ViewBindings.findChildViewById(rootView, id);
      if (tvSettingVpnProto == null) {
        break missingId;
      }

      id = R.id.tvSettingplitTunnel;
      TextView tvSettingplitTunnel = ViewBindings.findChildViewById(rootView, id);
      if (tvSettingplitTunnel == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tvTitleForFragment;
      TextView tvTitleForFragment = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleForFragment == null) {
        break missingId;
      }

      id = R.id.tvTroubleDns;
      TextView tvTroubleDns = ViewBindings.findChildViewById(rootView, id);
      if (tvTroubleDns == null) {
        break missingId;
      }

      // The viewLine lookups assign to plain View, so they can fail only on a missing id, never on
      // the class of the view.
      id = R.id.viewLineBitTorrent;
      View viewLineBitTorrent = ViewBindings.findChildViewById(rootView, id);
      if (viewLineBitTorrent == null) {
        break missingId;
      }

      id = R.id.viewLineConfigFile;
      View viewLineConfigFile = ViewBindings.findChildViewById(rootView, id);
      if (viewLineConfigFile == null) {
        break missingId;
      }

      id = R.id.viewLineDns;
      View viewLineDns = ViewBindings.findChildViewById(rootView, id);
      if (viewLineDns == null) {
        break missingId;
      }

      id = R.id.viewLineIpv6;
      View viewLineIpv6 = ViewBindings.findChildViewById(rootView, id);
      if (viewLineIpv6 == null) {
        break missingId;
      }

      id = R.id.viewLineKillSwitchNative;
      View viewLineKillSwitchNative = ViewBindings.findChildViewById(rootView, id);
      if (viewLineKillSwitchNative == null) {
        break missingId;
      }

      id = R.id.viewLineLogFile;
      View viewLineLogFile = ViewBindings.findChildViewById(rootView, id);
      if (viewLineLogFile == null) {
        break missingId;
      }

      id = R.id.viewLineMockLocation;
      View viewLineMockLocation = ViewBindings.findChildViewById(rootView, id);
      if (viewLineMockLocation == null) {
        break missingId;
      }

      id = R.id.viewLineParentalControl;
      View viewLineParentalControl = ViewBindings.findChildViewById(rootView, id);
      if (viewLineParentalControl == null) {
        break missingId;
      }

      id = R.id.viewLineReconnect;
      View viewLineReconnect = ViewBindings.findChildViewById(rootView, id);
      if (viewLineReconnect == null) {
        break missingId;
      }

      id = R.id.viewLineSmartStr;
      View viewLineSmartStr = ViewBindings.findChildViewById(rootView, id);
      if (viewLineSmartStr == null) {
        break missingId;
      }

      id = R.id.viewLineVpnProto;
      View viewLineVpnProto = ViewBindings.findChildViewById(rootView, id);
      if (viewLineVpnProto == null) {
        break missingId;
      }

      // Last required lookup; passing it means every view the constructor needs was found.
      id = R.id.viewLineplitTunnel;
      View viewLineplitTunnel = ViewBindings.findChildViewById(rootView, id);
      if (viewLineplitTunnel == null) {
        break missingId;
      }

      // The root is cast again for rootView, so rootView and cvRootSetting end up referring to one
      // object; this cast cannot fail, since the cvRootSetting cast already succeeded.
      return new ActivitySettingBinding((ConstraintLayout) rootView, adView, checkBox,
          cvBitTorrent, cvChooseDns, cvConfigFile, cvIpv6, cvKillSwitchNative, cvLogFile,
          cvMockLocation, cvParentalControl, cvReconnect, cvRootSetting, cvSettingMain,
          cvSmartStr, cvVpnProtocol, cvsplitTunnel, ivBack, ivKillSwitchInfo, ivRightConfig,
          ivRightKillNative, ivRightLog, ivTroubleDnsInfo, ivplitTunnelRightLog, nvAccount,
          progressBar, switchBitTorrent, switchIpv6, switchMockLocation, switchParentalControl,
          switchReconnect, switchSmartStr, tvCurrentDns, tvCurrentVpnProto, tvDetailBitTorrent,
          tvDetailConfigFile, tvDetailDns, tvDetailIpv6, tvDetailKillSwitchNative, tvDetailLogFile,
          tvDetailMockLocation, tvDetailParentalControl, tvDetailReconnect, tvDetailSmartStr,
          tvDetailVpnProto, tvDetailplitTunnel, tvOverride, tvSettingBitTorrent, tvSettingConfigFile,
          tvSettingDns, tvSettingIpv6, tvSettingKillSwitchNative, tvSettingLogFile,
          tvSettingMockLocation, tvSettingParentalControl, tvSettingReconnect, tvSettingSmartStr,
          tvSettingVpnProto, tvSettingplitTunnel, tvTitle, tvTitleForFragment, tvTroubleDns,
          viewLineBitTorrent, viewLineConfigFile, viewLineDns, viewLineIpv6, viewLineKillSwitchNative,
          viewLineLogFile, viewLineMockLocation, viewLineParentalControl, viewLineReconnect,
          viewLineSmartStr, viewLineVpnProto, viewLineplitTunnel);
    }
    // Reached only through a break. getResourceName turns the numeric id into its
    // package:type/entry name, so the message reads like an id/checkBox entry rather than a bare
    // number; it throws Resources.NotFoundException instead if the id has no name in the root's
    // resources.
    String missingId = rootView.getResources().getResourceName(id);
    // Only the first missing id in lookup order is reported, even when several are absent, so
    // adding that view back to the layout may reveal the next missing one on the following run.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
