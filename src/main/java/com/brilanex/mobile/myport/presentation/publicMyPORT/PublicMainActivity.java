/*
 * Drives the public main screen: it lists nearby elevators for the floor the user stands on, lets
 * them call one, and reacts to Bluetooth and location being switched off or on. Shared state lives
 * mostly in MainViewModel, which the activity starts and stops as an SDK and whose live data for
 * Bluetooth state, location, destinations and elevators feed the observers here. Journey publisher
 * subscriptions push raw destinations that destinationsChanged wraps and stores back in the view
 * model. selectedLocation is the one selection kept locally and is re-sent to the view model
 * whenever the SDK restarts or a child screen returns. Subscriptions and the location receiver
 * made in onCreate are released in onDestroy.
 */
package com.brilanex.mobile.myport.presentation.publicMyPORT;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.ViewModelLazy;

import app.analytics.AnalyticsTracker;
import app.analytics.Feature;

import ui.binding.PublicMainBinding;

import bluetooth.BleStatusChecker;

import com.google.android.material.navigation.NavigationView;
import com.brilanex.mobile.myport.presentation.authorization.login.LoginActivity;
import com.brilanex.mobile.myport.presentation.authorization.login.SignUpNoteActivity;
import com.brilanex.mobile.myport.presentation.authorization.whatsnew.WhatsNewActivity;
import com.brilanex.mobile.myport.presentation.core.activity.BaseActivity;
import com.brilanex.mobile.myport.presentation.custom.CustomToolbar;
import com.brilanex.mobile.myport.presentation.custom.ProgressButton;
import com.brilanex.mobile.myport.presentation.main.allocation.MovementActivity;
import com.brilanex.mobile.myport.presentation.main.more.about.AboutActivity;
import com.brilanex.mobile.myport.presentation.publicMyPORT.currentfloor.CurrentFloorActivity;
import com.brilanex.mobile.myport.presentation.publicMyPORT.settings.PublicSettingsActivity;
import com.brilanex.mobile.myport.util.ble.BluetoothState;
import com.brilanex.mobile.myport.util.feedback.FeedbackBottomSheet;
import app.access.OperationResult;
import app.access.Destinations;
import app.access.JourneyPublisher;
import app.access.ErrorCode;
import app.access.Location;
import app.access.SdkResult;
import app.access.Status;

import app.destinations.RecentDestinations;

import app.extensions.AppCompatActivityExtKt;
import app.extensions.LiveDataKt;
import app.extensions.TextViewKt;
import app.extensions.ViewUtils;

import floors.ElevatorItem;
import floors.FloorListAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;
import kotlin.text.Regex;

import app.location.LocationHelper;
import app.location.LocationRequester;

import app.floor2.FloorItem;

import navdrawer.ui.NavDrawerItemPresenter;

import app.permission.PermissionKind;

import app.floors.PublicDestinations;

import app.storage.ErrorMessages;
import app.storage.MainViewModel;

public final class PublicMainActivity extends BaseActivity {
    /**
     * Assigned in onCreate; every later read checks for null and throws an uninitialized-property
     * error, so these three are usable only after onCreate has run.
     */
    private DrawerLayout navigationDrawer;
    /**
     * The floor the user is treated as standing on. It is null until the location live data emits
     * or the accessor sets it. While it is null, elevator calls are dropped and incoming
     * destinations refill the available locations.
     */
    private Location selectedLocation;
    private NavigationView navigationView;
    private View navigationHeader;
    /**
     * The binding's lazy is built with LazyThreadSafetyMode.NONE, so it has no locking and should
     * be read from one thread only. The adapter and helper lazies use the default synchronized
     * mode.
     */
    private final Lazy binding$delegate;
    private final Lazy viewModel$delegate;
    private final Lazy elevatorAdapter$delegate;
    private final Lazy bleManager$delegate;
    /**
     * All five launchers are registered in the constructor, because AndroidX requires result
     * registration before the activity is started. Each one routes its result to one of the
     * on...Result handlers below.
     */
    private final ActivityResultLauncher<IntentSenderRequest> intentSenderLauncher;
    private final ActivityResultLauncher<Intent> bluetoothEnableLauncher;
    private final ActivityResultLauncher<Intent> elevatorCallLauncher;
    private final ActivityResultLauncher<Intent> currentFloorLauncher;
    private final ActivityResultLauncher<Intent> settingsLauncher;
    /**
     * Unsubscribe actions returned by the three journey publisher subscriptions in onCreate.
     * onDestroy invokes each one in insertion order.
     */
    private final List<Function0<Unit>> disposables;
    /**
     * Assigned in registerLocationReceiver and passed to unregisterReceiver in onDestroy.
     */
    private BroadcastReceiver locationReceiver;
    /**
     * These listeners are created once in the constructor and reused, so every bind of the same
     * control gets the same instance.
     */
    private final NavigationView.OnNavigationItemSelectedListener navigationItemListener;
    private final View.OnClickListener signInClickListener;
    private final View.OnClickListener bluetoothEnableClickListener;
    /**
     * The entry point other screens use to open this activity.
     */
    public static final Launcher launcher = new Launcher(null);

    public static final class Launcher {
        private Launcher() {
        }

        /**
         * The marker-taking constructor only delegates to the private one; the static field passes
         * null for it.
         */
        public Launcher(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final void start(Context context) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intent intent = new Intent(context, (Class<?>) PublicMainActivity.class);
            // Any existing task is cleared so this screen becomes its root.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Tables from an enum ordinal to a small case number. The switch in onBleStateChanged works on
     * these numbers, so it does not depend on the order in which the enum constants are declared.
     * Constants that are not listed keep 0 and fall to the default branch.
     */
    public static final class BleStateMaps {
        public static final int[] $SwitchMap$com$schindler$mobile$myport$util$ble$BluetoothState;
        public static final int[] $SwitchMap$permission$PermissionKind;

        static {
            // Example: if Disabled has ordinal 1, then bluetoothStates[1] is 2, and a Disabled
            // state runs case 2 in onBleStateChanged.
            int[] bluetoothStates = new int[BluetoothState.values().length];
            bluetoothStates[BluetoothState.Enabled.ordinal()] = 1;
            bluetoothStates[BluetoothState.Disabled.ordinal()] = 2;
            bluetoothStates[BluetoothState.LocationDisabled.ordinal()] = 3;
            bluetoothStates[BluetoothState.Error.ordinal()] = 4;
            $SwitchMap$com$schindler$mobile$myport$util$ble$BluetoothState = bluetoothStates;
            int[] permissionKinds = new int[PermissionKind.values().length];
            permissionKinds[PermissionKind.BLUETOOTH.ordinal()] = 1;
            permissionKinds[PermissionKind.LOCATION.ordinal()] = 2;
            $SwitchMap$permission$PermissionKind = permissionKinds;
        }
    }

    /**
     * Runs at construction and only wires the lazy holders, launchers and listeners; no view or
     * view model is touched until onCreate.
     */
    public PublicMainActivity() {
        this.binding$delegate = LazyKt.lazy(LazyThreadSafetyMode.NONE, new BindingInflater(this));
        DefaultFactoryProvider defaultFactoryProvider = new DefaultFactoryProvider(this);
        // On the first getViewModel call, the view model is looked up in this activity's store
        // with the default factory. Being held by the store, it outlives configuration changes.
        this.viewModel$delegate = new ViewModelLazy<>(Reflection.getOrCreateKotlinClass(MainViewModel.class), new ViewModelStoreProvider(this), defaultFactoryProvider);
        this.elevatorAdapter$delegate = LazyKt.lazy(ElevatorAdapterFactory.instance);
        this.bleManager$delegate = LazyKt.lazy(BleManagerFactory.instance);
        // Used by onLocationEnableClick for the location settings request.
        ActivityResultLauncher<IntentSenderRequest> registerForActivityResult = registerForActivityResult(new ActivityResultContracts.StartIntentSenderForResult(), result -> onIntentSenderResult(result));
        Intrinsics.checkNotNullExpressionValue(registerForActivityResult, "registerForActivityResul\u2026tentSenderForResult()) {}");
        this.intentSenderLauncher = registerForActivityResult;
        // Started by the warning button when Bluetooth is off. The Bluetooth state is read again
        // in onResume through BleStatusChecker.
        ActivityResultLauncher<Intent> registerForActivityResult2 = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onBluetoothEnableResult(result));
        Intrinsics.checkNotNullExpressionValue(registerForActivityResult2, "registerForActivityResul\u2026rtActivityForResult()) {}");
        this.bluetoothEnableLauncher = registerForActivityResult2;
        // Opens MovementActivity during an elevator call; onElevatorCallResult re-sends the
        // location and reports cancellation.
        ActivityResultLauncher<Intent> registerForActivityResult3 = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onElevatorCallResult(this, result));
        Intrinsics.checkNotNullExpressionValue(registerForActivityResult3, "registerForActivityResul\u2026}\n            }\n        }");
        this.elevatorCallLauncher = registerForActivityResult3;
        // Opens CurrentFloorActivity; a returned floor becomes the selected floor in the view
        // model.
        ActivityResultLauncher<Intent> registerForActivityResult4 = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onCurrentFloorResult(this, result));
        Intrinsics.checkNotNullExpressionValue(registerForActivityResult4, "registerForActivityResul\u2026}\n            }\n        }");
        this.currentFloorLauncher = registerForActivityResult4;
        // Shared by every drawer item that opens an activity. Whatever the child returns, the SDK
        // is started again, because the drawer click stopped it.
        ActivityResultLauncher<Intent> registerForActivityResult5 = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onSettingsResult(this, result));
        Intrinsics.checkNotNullExpressionValue(registerForActivityResult5, "registerForActivityResul\u2026tartMyPortSDK()\n        }");
        this.settingsLauncher = registerForActivityResult5;
        this.disposables = new ArrayList<>();
        this.bluetoothEnableClickListener = view -> onBluetoothEnableClick(this, view);
        this.navigationItemListener = menuItem -> onNavigationItemClicked(this, menuItem);
        this.signInClickListener = view -> onSignInClick(this, view);
    }

    /**
     * Each getter below reads its lazy delegate; the first read builds the value, and later reads
     * return the same one.
     */
    private PublicMainBinding getBinding() {
        return (PublicMainBinding) this.binding$delegate.getValue();
    }

    private MainViewModel getViewModel() {
        return (MainViewModel) this.viewModel$delegate.getValue();
    }

    private FloorListAdapter getElevatorAdapter() {
        return (FloorListAdapter) this.elevatorAdapter$delegate.getValue();
    }

    private LocationHelper getBleManager() {
        return (LocationHelper) this.bleManager$delegate.getValue();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(getBinding().getRoot());
        AnalyticsTracker.trackFeature(Feature.NAVIGATION_PART_3, "PublicMainActivity");
        CustomToolbar customToolbar = getBinding().toolbar;
        Intrinsics.checkNotNullExpressionValue(customToolbar, "binding.ctPublicMainActivityToolbar");
        DrawerLayout drawerLayout = getBinding().drawer;
        Intrinsics.checkNotNullExpressionValue(drawerLayout, "binding.dlPublicMainActivity");
        this.navigationDrawer = drawerLayout;
        NavigationView navigationView = getBinding().navigationView;
        Intrinsics.checkNotNullExpressionValue(navigationView, "binding.nvPublicMainActivity");
        this.navigationView = navigationView;
        // The binding check above has already thrown on null, so this branch is not reached in
        // practice; it mirrors the guard used on every read of the field.
        if (navigationView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("navigationView");
            navigationView = null;
        }
        // Index 0 is the first header view of the navigation view; the sign-up, sign-in and close
        // controls are looked up inside it.
        View headerView = navigationView.getHeaderView(0);
        Intrinsics.checkNotNullExpressionValue(headerView, "navigationView.getHeaderView(0)");
        this.navigationHeader = headerView;
        TextView textView = getBinding().lookingForDevices.lookingText;
        Intrinsics.checkNotNullExpressionValue(textView, "binding.iPublicLookingForDevices.tvLooking");
        TextViewKt.highlightAppName(textView);
        // The toolbar's end icon opens the end-side drawer.
        customToolbar.setOnEndIconClickListener(view -> onToolbarEndIconClick(this, view));
        showSignUpHeader();
        setupNavigationMenu();
        setupNavigationListeners();
        setupElevatorAdapter();
        registerLocationReceiver();
        // Each subscription returns an unsubscribe action that is kept in disposables. The three
        // refs forward status to destinationsChanged, errors to sdkChanged and events to
        // bleChanged.
        this.disposables.add(getViewModel().journeyPublisher().subscribeStatus(new DestinationsChangedRef(this)));
        this.disposables.add(getViewModel().journeyPublisher().subscribeErrors(new SdkChangedRef(this)));
        this.disposables.add(getViewModel().journeyPublisher().subscribeEvents(new BleChangedRef(this)));
        // These observers are tied to this activity's lifecycle as owner.
        observeBleState();
        observeLocation();
        observeDestinations();
        observeElevators();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onDestroy() {
        // The SDK is stopped first. The location receiver and every unsubscribe action then go,
        // so no callbacks reach this activity after it is destroyed.
        getViewModel().stopSdk();
        unregisterReceiver(this.locationReceiver);
        Iterator<Function0<Unit>> it = this.disposables.iterator();
        while (it.hasNext()) {
            it.next().invoke();
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Intrinsics.checkNotNullParameter(permissions, "permissions");
        Intrinsics.checkNotNullParameter(grantResults, "grantResults");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        getViewModel().stopSdk();
        if (requestCode == 12012) {
            // Example: with grantResults {0} the list path runs. An empty array, as when the
            // request is interrupted, goes to the rationale branch like a denial.
            if (!(grantResults.length == 0) && grantResults[0] == 0) {
                if (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") == 0) {
                    showElevatorList();
                }
            } else if (!ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.ACCESS_FINE_LOCATION")) {
                getViewModel().stopSdk();
                getBleManager().showDeniedDialogIfGranted();
            }
        }
    }

    @Override
    protected void onResume() {
        BleStatusChecker.INSTANCE.updateBluetoothStatus();
        DrawerLayout drawerLayout = this.navigationDrawer;
        if (drawerLayout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("navigationDrawer");
            drawerLayout = null;
        }
        // The end-side drawer is closed without animation, so a returning user never sees it open.
        drawerLayout.closeDrawer(Gravity.END, false);
        if (!getViewModel().isSdkStarted()) {
            LocationHelper bleManager = getBleManager();
            Context applicationContext = getApplicationContext();
            Intrinsics.checkNotNullExpressionValue(applicationContext, "applicationContext");
            if (bleManager.isLocationEnabled(applicationContext)) {
                ViewUtils.show(getBinding().lookingForDevices.container);
                getViewModel().startMyPortSDK();
                // Rows from before the restart are cleared so they are not shown as current while
                // new results come in.
                getElevatorAdapter().setItems(CollectionsKt.emptyList());
                Location location = this.selectedLocation;
                if (location != null) {
                    getViewModel().updateLocation(location);
                }
            }
        }
        // Redraws every row even when nothing was restarted, for example after returning from
        // another screen.
        getElevatorAdapter().notifyDataSetChanged();
        super.onResume();
    }

    @Override
    protected void onStop() {
        // Pairs with the restart in onResume, so the SDK is stopped whenever the screen is no
        // longer visible.
        getViewModel().stopSdk();
        super.onStop();
    }

    private void setupNavigationMenu() {
        // Shows the public menu group and binds an icon and a title to each of its four items.
        // Each findItem result is null-checked, so a missing id throws here.
        NavigationView navigationView = this.navigationView;
        if (navigationView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("navigationView");
            navigationView = null;
        }
        Menu navigationViewMenu = navigationView.getMenu();
        Intrinsics.checkNotNullExpressionValue(navigationViewMenu, "navigationView.menu");
        navigationViewMenu.setGroupVisible(com.brilanex.mobile.myport.R.id.grNavigationMenuPublic, true);
        // One presenter is reused for all four items.
        NavDrawerItemPresenter navDrawerItemPresenter = new NavDrawerItemPresenter(this);
        MenuItem item = navigationViewMenu.findItem(com.brilanex.mobile.myport.R.id.itNavDrawerMenuSettingsPublic);
        Intrinsics.checkNotNullExpressionValue(item, "navigationViewMenu.findI\u2026DrawerMenuSettingsPublic)");
        navDrawerItemPresenter.bindItem(item, com.brilanex.mobile.myport.R.drawable.ic_settings_nav_drawer, com.brilanex.mobile.myport.R.string.settings);
        MenuItem item2 = navigationViewMenu.findItem(com.brilanex.mobile.myport.R.id.itNavDrawerMenuWhatsNewPublic);
        Intrinsics.checkNotNullExpressionValue(item2, "navigationViewMenu.findI\u2026DrawerMenuWhatsNewPublic)");
        navDrawerItemPresenter.bindItem(item2, com.brilanex.mobile.myport.R.drawable.ic_whats_new, com.brilanex.mobile.myport.R.string.nav_drawer_whats_new);
        MenuItem item3 = navigationViewMenu.findItem(com.brilanex.mobile.myport.R.id.itNavDrawerMenuGiveFeedbackPublic);
        Intrinsics.checkNotNullExpressionValue(item3, "navigationViewMenu.findI\u2026erMenuGiveFeedbackPublic)");
        navDrawerItemPresenter.bindItem(item3, com.brilanex.mobile.myport.R.drawable.ic_give_feedback, com.brilanex.mobile.myport.R.string.nav_drawer_give_feedback);
        MenuItem item4 = navigationViewMenu.findItem(com.brilanex.mobile.myport.R.id.itNavDrawerMenuAboutPublic);
        Intrinsics.checkNotNullExpressionValue(item4, "navigationViewMenu.findI\u2026NavDrawerMenuAboutPublic)");
        navDrawerItemPresenter.bindItem(item4, com.brilanex.mobile.myport.R.drawable.ic_about_navigation_drawer, com.brilanex.mobile.myport.R.string.about);
    }

    private void setupNavigationListeners() {
        // Wires the drawer item clicks, the header's sign-up, sign-in and close controls, and the
        // adapter's two callbacks. Header views are found by id and cast, so the header layout
        // must hold them with those types.
        NavigationView navigationView = this.navigationView;
        View view = null;
        if (navigationView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("navigationView");
            navigationView = null;
        }
        navigationView.setNavigationItemSelectedListener(this.navigationItemListener);
        View view2 = this.navigationHeader;
        if (view2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("navigationHeader");
            view2 = null;
        }
        ((AppCompatTextView) view2.findViewById(com.brilanex.mobile.myport.R.id.tvNavigationDrawerSignUp)).setOnClickListener(view5 -> onSignUpClick(this, view5));
        View view3 = this.navigationHeader;
        if (view3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("navigationHeader");
            view3 = null;
        }
        ((ProgressButton) view3.findViewById(com.brilanex.mobile.myport.R.id.bNavigationDrawerSignIn)).setOnClickListener(this.signInClickListener);
        View view4 = this.navigationHeader;
        if (view4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("navigationHeader");
        } else {
            view = view4;
        }
        ((CustomToolbar) view.findViewById(com.brilanex.mobile.myport.R.id.ctNavDrawerHeaderToolbar)).setOnEndIconClickListener(view5 -> onNavigationHeaderCloseClick(this, view5));
        FloorListAdapter elevatorAdapter = getElevatorAdapter();
        // Tapping a floor row starts a call; tapping change floor opens the floor picker.
        elevatorAdapter.setOnFloorClickListener(new FloorClickCallback());
        elevatorAdapter.setOnChangeFloorClickListener(new ChangeFloorCallback());
    }

    /**
     * Runs when a floor row is tapped. It looks up the view model's Location for that floor and
     * calls from the selected location to it; callElevator returns early if either of them is
     * null.
     */
    private final class FloorClickCallback extends Lambda implements Function1 {
        FloorClickCallback() {
            super(1);
        }

        public final void onFloorClicked(FloorItem floor) {
            Intrinsics.checkNotNullParameter(floor, "floor");
            Location findLocation = PublicMainActivity.this.getViewModel().findLocation(floor);
            PublicMainActivity publicMainActivity = PublicMainActivity.this;
            publicMainActivity.callElevator(publicMainActivity.selectedLocation, findLocation);
        }

        @Override
        public Object invoke(Object floor) {
            onFloorClicked((FloorItem) floor);
            return Unit.INSTANCE;
        }
    }

    /**
     * Runs when the adapter's change-floor control is tapped and opens CurrentFloorActivity for a
     * result.
     */
    private final class ChangeFloorCallback extends Lambda implements Function0 {
        ChangeFloorCallback() {
            super(0);
        }

        public final void onChangeFloorClicked() {
            PublicMainActivity.this.startCurrentFloorActivity();
        }

        @Override
        public Object invoke() {
            onChangeFloorClicked();
            return Unit.INSTANCE;
        }
    }

    /**
     * Asks the system to turn Bluetooth on through the standard enable-request action.
     */
    private static void onBluetoothEnableClick(PublicMainActivity this$0, View view) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.bluetoothEnableLauncher.launch(new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE"));
    }

    /**
     * Stops the SDK before any navigation, maps the item id to a target screen, and returns true
     * on every path so the item counts as handled. Screens are launched through settingsLauncher,
     * whose result restarts the SDK. The feedback path launches nothing.
     */
    private static boolean onNavigationItemClicked(PublicMainActivity this$0, MenuItem menuItem) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter(menuItem, "menuItem");
        this$0.getViewModel().stopSdk();
        int itemId = menuItem.getItemId();
        Class cls;
        if (itemId == com.brilanex.mobile.myport.R.id.itNavDrawerMenuAboutPublic) {
            cls = AboutActivity.class;
        } else if (itemId == com.brilanex.mobile.myport.R.id.itNavDrawerMenuSettingsPublic) {
            cls = PublicSettingsActivity.class;
        } else if (itemId == com.brilanex.mobile.myport.R.id.itNavDrawerMenuWhatsNewPublic) {
            cls = WhatsNewActivity.class;
        } else {
            cls = null;
        }
        Intent intent;
        // About and settings get a plain intent, while What's New also gets an extra under the key
        // "What's New".
        if (cls != null && !Intrinsics.areEqual(cls, WhatsNewActivity.class)) {
            intent = new Intent(this$0, cls);
        } else if (Intrinsics.areEqual(cls, WhatsNewActivity.class)) {
            intent = new Intent(this$0, cls);
            intent.putExtra("What's New", "What's new Public");
        } else {
            // Any other item (give feedback) opens the feedback sheet instead of an activity.
            this$0.showFeedbackSheet();
            return true;
        }
        this$0.settingsLauncher.launch(intent);
        return true;
    }

    private static void onSignInClick(PublicMainActivity this$0, View view) {
        // Opens the login screen and finishes this one, so back does not return here.
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        LoginActivity.Companion.start(this$0);
        this$0.finish();
    }

    private static void onIntentSenderResult(ActivityResult result) {
    }

    private static void onBluetoothEnableResult(ActivityResult result) {
    }

    private static void onElevatorCallResult(PublicMainActivity this$0, ActivityResult it) {
        // Runs when the movement screen returns. The saved location is re-sent to the view model
        // whatever the result. A result code of 0 (RESULT_CANCELED) also reports the call as
        // cancelled.
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Location location = this$0.selectedLocation;
        if (location != null) {
            this$0.getViewModel().updateLocation(location);
        }
        if (it.getResultCode() == 0) {
            this$0.getViewModel().onCancelled();
        }
    }

    private static void onCurrentFloorResult(PublicMainActivity this$0, ActivityResult it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        // Any other result leaves the selection unchanged. If the floor extra is missing, only the
        // list is rebuilt.
        if (it.getResultCode() == RESULT_OK) {
            Intent data = it.getData();
            // The extra is read as Serializable and cast, so the picker must put a FloorItem under
            // "selectedFloor"; a missing extra or missing data yields null.
            FloorItem floorItem = (FloorItem) (data == null ? null : data.getSerializableExtra("selectedFloor"));
            if (floorItem != null) {
                this$0.getViewModel().selectFloor(floorItem);
            }
            // Detaching and reattaching the adapter makes every row rebind for the new floor.
            this$0.resetElevatorAdapter();
            Log.d("PublicMainActivity", "Floor " + floorItem + " was selected");
        }
    }

    private static void onSettingsResult(PublicMainActivity this$0, ActivityResult it) {
        // Runs after any drawer-launched screen returns, whatever its result, to restart the SDK
        // stopped by the drawer click.
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.getViewModel().startMyPortSDK();
    }

    private static void onToolbarEndIconClick(PublicMainActivity this$0, View view) {
        // Opens the end-side drawer with animation; onResume closes the same drawer without
        // animation.
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        DrawerLayout drawerLayout = this$0.navigationDrawer;
        if (drawerLayout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("navigationDrawer");
            drawerLayout = null;
        }
        drawerLayout.openDrawer(Gravity.END);
    }

    private static void onSignUpClick(PublicMainActivity this$0, View view) {
        // Opens the sign-up note screen and keeps this screen in place, unlike sign-in.
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        SignUpNoteActivity.Companion.start(this$0);
    }

    private static void onNavigationHeaderCloseClick(PublicMainActivity this$0, View view) {
        // The close icon in the header toolbar closes the drawer.
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.closeDrawer();
    }

    private void showFeedbackSheet() {
        // Closes the drawer first and shows the feedback sheet 250 ms later, so the sheet does not
        // appear over a drawer that is still open.
        closeDrawer();
        AppCompatActivityExtKt.actionWithDelay(this, 250L, new FeedbackRunnable());
    }

    private final class FeedbackRunnable extends Lambda implements Function0 {
        FeedbackRunnable() {
            super(0);
        }

        public final void showSheet() {
            // Shown through the activity's support fragment manager under the tag
            // "FeedbackBottomSheet".
            new FeedbackBottomSheet(0).show(PublicMainActivity.this.getSupportFragmentManager(), "FeedbackBottomSheet");
        }

        @Override
        public Object invoke() {
            showSheet();
            return Unit.INSTANCE;
        }
    }

    private void closeDrawer() {
        // Closes the end-side drawer with animation, for in-screen actions.
        DrawerLayout drawerLayout = this.navigationDrawer;
        if (drawerLayout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("navigationDrawer");
            drawerLayout = null;
        }
        drawerLayout.closeDrawer(Gravity.END);
    }

    private void showSignUpHeader() {
        // Both header blocks are found by id and set every time this runs, so the header state
        // does not depend on the XML defaults.
        View view = this.navigationHeader;
        View view1 = null;
        if (view == null) {
            Intrinsics.throwUninitializedPropertyAccessException("navigationHeader");
            view = null;
        }
        // Public users see the sign-up block and never the sign-in block.
        view.findViewById(com.brilanex.mobile.myport.R.id.llNavigationDrawerSignUp).setVisibility(View.VISIBLE);
        View view2 = this.navigationHeader;
        if (view2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("navigationHeader");
        } else {
            view1 = view2;
        }
        view1.findViewById(com.brilanex.mobile.myport.R.id.llNavigationDrawerSignIn).setVisibility(View.GONE);
    }

    private void destinationsChanged(Destinations destinations) {
        // Handles raw destinations from the status stream. The wrapped value is dropped if the
        // view model already holds an equal one; otherwise it is stored. If the SDK runs and the
        // map has entries, the list is attached: the keys become the available locations when no
        // floor is selected, and a selected floor is re-sent. In every other case the searching
        // panel shows and the list is emptied.
        PublicDestinations publicDestinations = new PublicDestinations(destinations);
        Log.d("PublicMainActivity", "destinationsChanged: [" + describeDestinations(publicDestinations) + "]");
        // The duplicate check needs an existing value and relies on PublicDestinations equality.
        // Example: the same map arriving twice logs "ignore equal destinations object" the second
        // time and changes nothing.
        if (getViewModel().hasDestinations() && Intrinsics.areEqual(publicDestinations, getViewModel().destinationsLiveData().getValue())) {
            Log.d("PublicMainActivity", "ignore equal destinations object");
            return;
        }
        getViewModel().setDestinations(publicDestinations);
        Log.d("PublicMainActivity", Intrinsics.stringPlus("destination list size: ", Integer.valueOf(publicDestinations.getTransitions().size())));
        // z means "show the searching panel" and stays true unless the SDK is running and there is
        // at least one transition.
        boolean z = true;
        if (getViewModel().isSdkStarted() && !publicDestinations.getTransitions().isEmpty()) {
            z = false;
            if (this.selectedLocation == null) {
                // Only when no floor is chosen yet; afterwards the keys no longer overwrite the
                // location choices.
                getViewModel().setAvailableLocations(CollectionsKt.toList(publicDestinations.getTransitions().keySet()));
            }
            Location location = this.selectedLocation;
            if (location != null) {
                getViewModel().updateLocation(location);
            }
        }
        RelativeLayout lookingForDevices = getBinding().lookingForDevices.container;
        if (z) {
            ViewUtils.show(lookingForDevices);
            // Setting a null adapter removes every row from the list.
            getBinding().contentList.setAdapter(null);
        } else {
            ViewUtils.hide(lookingForDevices);
            // Reattaches the shared adapter so its rows show again after a detach.
            setupElevatorAdapter();
        }
    }

    private String describeDestinations(PublicDestinations publicDestinations) {
        // Builds a string used only for logging: for each key, its floor number and name followed
        // by a comma, in the map's iteration order. Example: keys with floor 3 and name "A" and
        // floor 5 and name "B" give "3A,5B,". A null argument or a null map gives an empty string.
        StringBuffer stringBuffer = new StringBuffer();
        if (publicDestinations != null) {
            Map<Location, List<Location>> transitions = publicDestinations.getTransitions();
            if (transitions != null) {
                Iterable<Location> keySet = transitions.keySet();
                if (keySet != null) {
                    for (Location location : keySet) {
                        stringBuffer.append("" + (int) location.getFloor() + location.getName() + ",");
                    }
                }
            }
        }
        String stringBuffer2 = stringBuffer.toString();
        Intrinsics.checkNotNullExpressionValue(stringBuffer2, "buff.toString()");
        return stringBuffer2;
    }

    private void observeLocation() {
        // The location live data is observed with this activity as lifecycle owner; each value
        // goes to LocationCallback.
        LiveDataKt.observeNonNull(getViewModel().locationLiveData(), this, new LocationCallback());
    }

    private final class LocationCallback extends Lambda implements Function1 {
        LocationCallback() {
            super(1);
        }

        /**
         * Stores the new floor locally, points the adapter at it and re-sends it to the view
         * model. This is the usual path that sets selectedLocation.
         */
        public final void onLocationChanged(Location location) {
            Intrinsics.checkNotNullParameter(location, "location");
            Log.d("PublicMainActivity", Intrinsics.stringPlus("Current location was changed to: ", location));
            PublicMainActivity.this.selectedLocation = location;
            PublicMainActivity.this.getElevatorAdapter().setLocation(location);
            PublicMainActivity.this.getViewModel().updateLocation(location);
        }

        @Override
        public Object invoke(Object location) {
            onLocationChanged((Location) location);
            return Unit.INSTANCE;
        }
    }

    private void observeDestinations() {
        // The destinations live data is observed with this activity as lifecycle owner; each value
        // goes to DestinationsCallback.
        LiveDataKt.observeNonNull(getViewModel().destinationsLiveData(), this, new DestinationsCallback());
    }

    private final class DestinationsCallback extends Lambda implements Function1 {
        DestinationsCallback() {
            super(1);
        }

        /**
         * Mirrors a branch of destinationsChanged: while no floor is selected, the keys of a
         * non-empty map become the available locations. Unlike that method, it does not check
         * whether the SDK is started.
         */
        public final void onDestinationsChanged(PublicDestinations destinations) {
            Intrinsics.checkNotNullParameter(destinations, "destinations");
            if (!destinations.getTransitions().isEmpty() && PublicMainActivity.this.selectedLocation == null) {
                PublicMainActivity.this.getViewModel().setAvailableLocations(CollectionsKt.toList(destinations.getTransitions().keySet()));
            }
        }

        @Override
        public Object invoke(Object destinations) {
            onDestinationsChanged((PublicDestinations) destinations);
            return Unit.INSTANCE;
        }
    }

    private void observeElevators() {
        // The elevators live data is observed with this activity as lifecycle owner; each list
        // goes to ElevatorListCallback.
        LiveDataKt.observeNonNull(getViewModel().elevatorsLiveData(), this, new ElevatorListCallback());
    }

    private final class ElevatorListCallback extends Lambda implements Function1 {
        ElevatorListCallback() {
            super(1);
        }

        /**
         * Replaces the adapter's rows with the new list. The searching panel is hidden only when
         * there is at least one elevator, so an empty list leaves the panel as it was.
         */
        public final void onElevatorsChanged(List<ElevatorItem> items) {
            Intrinsics.checkNotNullParameter(items, "items");
            Log.d("PublicMainActivity", Intrinsics.stringPlus("New elevator list: ", items));
            PublicMainActivity.this.getElevatorAdapter().setItems(items);
            if (!items.isEmpty()) {
                ViewUtils.hide(PublicMainActivity.this.getBinding().lookingForDevices.container);
            }
        }

        @Override
        public Object invoke(Object items) {
            onElevatorsChanged((List) items);
            return Unit.INSTANCE;
        }
    }

    private void showElevatorList() {
        // Swaps the warning panel for the list and starts the SDK if it is not running.
        ViewUtils.hide(getBinding().warning.container);
        ViewUtils.show(getBinding().contentList);
        refreshElevatorsIfNeeded();
    }

    private void setupElevatorAdapter() {
        getBinding().contentList.setAdapter(getElevatorAdapter());
        // A null item animator turns off RecyclerView change animations, so row updates redraw in
        // place without animation.
        getBinding().contentList.setItemAnimator(null);
    }

    /**
     * Tracks location provider changes, so switching location services off or on updates the
     * screen while it is open. onDestroy unregisters it.
     */
    private void registerLocationReceiver() {
        registerReceiver(this.locationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Intrinsics.checkNotNullParameter(context, "context");
                Intrinsics.checkNotNullParameter(intent, "intent");
                String action = intent.getAction();
                // A provider change triggers checkLocationState, which either shows the location
                // warning and stops the SDK, or shows the list.
                if (action != null && new Regex("android.location.PROVIDERS_CHANGED").matches(action)) {
                    PublicMainActivity.this.checkLocationState(context);
                }
            }
        }, new IntentFilter("android.location.PROVIDERS_CHANGED"));
    }

    private void observeBleState() {
        // Uses plain observe, so a null state also reaches the handler, where it maps to -1 and
        // falls to the default branch.
        getViewModel().bluetoothStateLiveData().observe(this, bluetoothState -> onBleStateChanged(this, bluetoothState));
    }

    /**
     * Location being off overrides any Bluetooth state: the location warning shows and the SDK
     * stops. If the application context is null, that check is skipped. Otherwise: Enabled shows
     * the list. Disabled shows the Bluetooth warning, empties the list and stops the SDK.
     * LocationDisabled only shows the location warning. Error hides both panels.
     */
    private static void onBleStateChanged(PublicMainActivity this$0, BluetoothState bluetoothState) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Log.w("PublicMainActivity", Intrinsics.stringPlus("bleState: ", bluetoothState));
        Context applicationContext = this$0.getApplicationContext();
        if (applicationContext != null && !this$0.getBleManager().isLocationEnabled(applicationContext)) {
            this$0.showUnavailableState(PermissionKind.LOCATION);
            this$0.getViewModel().stopSdk();
            return;
        }
        // Example: a Disabled state looks up its ordinal in the table, gets 2 and runs case 2; a
        // null state gives -1, which matches no case.
        int state = bluetoothState == null ? -1 : BleStateMaps.$SwitchMap$com$schindler$mobile$myport$util$ble$BluetoothState[bluetoothState.ordinal()];
        switch (state) {
            case 1:
                this$0.showElevatorList();
                break;
            case 2:
                this$0.showUnavailableState(PermissionKind.BLUETOOTH);
                this$0.getElevatorAdapter().setItems(CollectionsKt.emptyList());
                this$0.getViewModel().stopSdk();
                break;
            case 3:
                this$0.showUnavailableState(PermissionKind.LOCATION);
                break;
            case 4:
                ViewUtils.hide(this$0.getBinding().warning.container);
                ViewUtils.hide(this$0.getBinding().lookingForDevices.container);
                break;
            default:
                break;
        }
    }

    private void showUnavailableState(PermissionKind permissionKind) {
        // Shows the warning panel in place of the searching panel and the list, then fills it for
        // the given kind and rebinds its button. Any other kind returns after hiding those views
        // and keeps the previous text and listener.
        ViewUtils.show(getBinding().warning.container);
        ViewUtils.hide(getBinding().lookingForDevices.container);
        ViewUtils.hide(getBinding().contentList);
        Button button;
        View.OnClickListener listener;
        switch (permissionKind) {
            case BLUETOOTH:
                getBinding().warning.icon.setImageResource(com.brilanex.mobile.myport.R.drawable.ic_bluetooth_disabled);
                getBinding().warning.title.setText(getString(com.brilanex.mobile.myport.R.string.bluetooth));
                getBinding().warning.message.setText(getString(com.brilanex.mobile.myport.R.string.home_activate_bluetooth));
                getBinding().warning.button.setText(getString(com.brilanex.mobile.myport.R.string.enable));
                button = getBinding().warning.button;
                listener = this.bluetoothEnableClickListener;
                break;
            case LOCATION:
                getBinding().warning.icon.setImageResource(com.brilanex.mobile.myport.R.drawable.ic_location_disabled);
                getBinding().warning.title.setText(getString(com.brilanex.mobile.myport.R.string.destination));
                getBinding().warning.message.setText(getString(com.brilanex.mobile.myport.R.string.home_enable_location));
                getBinding().warning.button.setText(getString(com.brilanex.mobile.myport.R.string.enable));
                button = getBinding().warning.button;
                // A new click listener is created on each location warning; the Bluetooth case
                // reuses the listener built in the constructor.
                listener = view -> onLocationEnableClick(this, view);
                break;
            default:
                return;
        }
        button.setOnClickListener(listener);
    }

    private static void onLocationEnableClick(PublicMainActivity this$0, View view) {
        // Asks the helper to request location settings through intentSenderLauncher. If fine
        // location permission is still missing, it then requests that permission and calls
        // showDeniedDialogIfGranted.
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.getBleManager().requestLocation(this$0.intentSenderLauncher, this$0, this$0.getBleManager().getLocationRequest(), null, null);
        if (!this$0.getBleManager().hasFinePermission()) {
            this$0.getBleManager().requestFinePermission(this$0);
            this$0.getBleManager().showDeniedDialogIfGranted();
        }
    }

    private void refreshElevatorsIfNeeded() {
        // Does nothing while the SDK runs. Otherwise it clears the rows and shows the searching
        // panel before starting the SDK, so new results arrive into an empty list.
        if (!getViewModel().isSdkStarted()) {
            getElevatorAdapter().setItems(CollectionsKt.emptyList());
            ViewUtils.show(getBinding().lookingForDevices.container);
            getViewModel().startMyPortSDK();
        }
    }

    private void startCurrentFloorActivity() {
        // Passes the current destinations map and the selected location to the picker. The map is
        // cast to Parcelable, so PublicDestinations must implement it; an absent value passes a
        // null extra. The result goes to onCurrentFloorResult.
        Intent intent = new Intent(this, (Class<?>) CurrentFloorActivity.class);
        intent.putExtra("floormap", (Parcelable) getViewModel().destinationsLiveData().getValue());
        intent.putExtra("currentSelectedMyLocation", this.selectedLocation);
        this.currentFloorLauncher.launch(intent);
    }

    private void resetElevatorAdapter() {
        // Detaching before reattaching makes the RecyclerView drop and rebind every row, not only
        // the changed ones.
        getBinding().contentList.setAdapter(null);
        setupElevatorAdapter();
    }

    private void sdkChanged(Status status) {
        // Only prints the status to standard output and changes no state.
        String stringPlus = Intrinsics.stringPlus("sdkStatus: ", status);
        System.out.print((Object) stringPlus);
    }

    private void bleChanged(OperationResult bleStatus) {
        // Only prints the event to standard output and changes no state.
        String stringPlus = Intrinsics.stringPlus("bleStatus: ", bleStatus);
        System.out.print((Object) stringPlus);
    }

    private void checkLocationState(Context context) {
        // Off: shows the location warning, empties the rows and stops the SDK. On: shows the list
        // and starts the SDK if needed.
        if (!getBleManager().isLocationEnabled(context)) {
            showUnavailableState(PermissionKind.LOCATION);
            getElevatorAdapter().setItems(CollectionsKt.emptyList());
            getViewModel().stopSdk();
        } else {
            showElevatorList();
        }
    }

    private void callElevator(Location location, Location location2) {
        // The analytics event is recorded before the null check, so it is logged even when a floor
        // is missing and no call is made. Otherwise the movement screen is launched first and the
        // journey request follows, and its outcome goes to CallElevatorCallback.
        AnalyticsTracker.trackFeature(Feature.PUBLIC_ELEVATOR_CALL, "Call elevator");
        if (location == null || location2 == null) {
            return;
        }
        Intent intent = new Intent(this, (Class<?>) MovementActivity.class);
        this.elevatorCallLauncher.launch(intent);
        Log.d("PublicMainActivity", "fromFloorObj: " + location + ", toFloorObj:" + location2);
        getViewModel().journeyPublisher().requestJourney(location, location2, null, new CallElevatorCallback(location, location2));
    }

    private final class CallElevatorCallback extends Lambda implements Function1 {
        /**
         * Keeps both floors so that a successful result can be saved as a recent destination.
         */
        private final Location fromFloorObj;
        private final Location toFloorObj;

        CallElevatorCallback(Location fromFloorObj, Location toFloorObj) {
            super(1);
            this.fromFloorObj = fromFloorObj;
            this.toFloorObj = toFloorObj;
        }

        @Override
        public Object invoke(Object obj) {
            onResult((SdkResult<JourneyPublisher>) obj);
            return Unit.INSTANCE;
        }

        public final void onResult(SdkResult<JourneyPublisher> result) {
            Intrinsics.checkNotNullParameter(result, "result");
            // On error with a known code, the code name is turned into a message and broadcast 500
            // ms later through FailedCallAction; an error without an ErrorCode is only logged. On
            // success, the call code is stored and the trip is added to recent destinations, keyed
            // by the origin's description.
            if (result.isError()) {
                Log.d("PublicMainActivity", Intrinsics.stringPlus("callElevator callback code: ", result.getCode()));
                ErrorCode errorCode = result.getErrorCode();
                if (errorCode != null) {
                    PublicMainActivity activity = PublicMainActivity.this;
                    String errorMessage = ErrorMessages.companion.resolve(activity, errorCode.name());
                    Log.d("PublicMainActivity", Intrinsics.stringPlus("Call elevator error: ", errorMessage));
                    AppCompatActivityExtKt.actionWithDelay(activity, 500L, new FailedCallAction(errorMessage, activity));
                }
                return;
            }
            PublicMainActivity.this.getViewModel().setLastCallCode(result.getCode());
            RecentDestinations.INSTANCE.addRecent(this.fromFloorObj.getDescription(), this.fromFloorObj, this.toFloorObj);
            Log.i("PublicMainActivity", "RecentDestinations add: [id: " + this.fromFloorObj.getDescription() + ", from: " + ((int) this.fromFloorObj.getFloor()) + ", to: " + ((int) this.toFloorObj.getFloor()) + "]");
        }
    }

    /**
     * Static bridges that let the reference and callback classes reach private members; each one
     * only forwards. Unlike onLocationChanged, setSelectedLocation does not update the adapter or
     * the view model.
     */
    public static final void access$sdkChanged(PublicMainActivity activity, Status status) {
        activity.sdkChanged(status);
    }

    public static final void access$startCurrentFloorActivity(PublicMainActivity activity) {
        activity.startCurrentFloorActivity();
    }

    public static final void access$setSelectedLocation(PublicMainActivity activity, Location location) {
        activity.selectedLocation = location;
    }

    public static final void access$checkLocationState(PublicMainActivity activity, Context context) {
        activity.checkLocationState(context);
    }

    public static final void access$bleChanged(PublicMainActivity activity, OperationResult bleStatus) {
        activity.bleChanged(bleStatus);
    }

    public static final void access$destinationsChanged(PublicMainActivity activity, Destinations destinations) {
        activity.destinationsChanged(destinations);
    }

    public static final PublicMainBinding access$getBinding(PublicMainActivity activity) {
        return activity.getBinding();
    }

    public static final Location access$getSelectedLocation(PublicMainActivity activity) {
        return activity.selectedLocation;
    }

    public static final FloorListAdapter access$getElevatorAdapter(PublicMainActivity activity) {
        return activity.getElevatorAdapter();
    }

    public static final MainViewModel access$getViewModel(PublicMainActivity activity) {
        return activity.getViewModel();
    }

    public static final void access$callElevator(PublicMainActivity activity, Location location, Location location2) {
        activity.callElevator(location, location2);
    }
}
