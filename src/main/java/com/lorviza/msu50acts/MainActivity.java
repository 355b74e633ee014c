/*
 * Hosts the app's single content area and slide-out drawer. onCreate finds the views, starts
 * background downloads and a token refresh, and binds the stored name, photo and token preferences
 * to the drawer header and the add button. The drawer list is fed by MenuListViewModel results:
 * picking an act type shows that type's detail, and picking it again or Home returns to the full
 * acts list, each time after the back stack is cleared. Other screens change the content through
 * transitionToNewScreen or replaceRootFragment, and results for the location permission request
 * are passed on to registered listeners.
 */
package com.lorviza.msu50acts;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.f2prateek.rx.preferences2.Preference;
import com.f2prateek.rx.preferences2.RxSharedPreferences;
import com.facebook.login.LoginManager;
import com.google.android.libraries.places.api.Places;
import com.lorviza.msu50acts.activities.CreateActActivity;
import com.lorviza.msu50acts.activities.ProfileActivity;
import com.lorviza.msu50acts.fragments.actTypeDetail.ActTypeDetailFragment;
import com.lorviza.msu50acts.fragments.actsListFragment.ActsListFragment;
import com.lorviza.msu50acts.fragments.userMamagementSection.userManagementFragment.UserManagementFragment;
import com.lorviza.msu50acts.intro.IntroDialog;
import com.lorviza.msu50acts.models.actType.CellActType;
import com.lorviza.msu50acts.models.actType.HomeCellType;
import com.lorviza.msu50acts.service.ActTypeHttpService;
import com.lorviza.msu50acts.service.ActsHttpService;
import com.lorviza.msu50acts.service.FeelingHttpService;
import com.lorviza.msu50acts.service.LoginHttpService;
import com.lorviza.msu50acts.service.UserTypesHttpService;
import com.lorviza.msu50acts.slideMenu.MenuListAdapter;
import com.lorviza.msu50acts.slideMenu.MenuListViewModel;
import com.lorviza.msu50acts.utility.AppController;
import com.lorviza.msu50acts.utility.CircleTransform;
import com.lorviza.msu50acts.utility.ListCellModel;
import com.lorviza.msu50acts.utility.PermissionResultListener;
import com.lorviza.msu50acts.utility.PreferenceManager;
import com.lorviza.msu50acts.utility.location.LocationManager;
import com.squareup.picasso.Picasso;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    private Button addActBtn;
    private Toolbar toolbar;
    private DrawerLayout drawer;

    private Preference<String> username;
    private Preference<String> profilePic;
    private RxSharedPreferences rxPreferences;

    private ImageView profileImage;

    private Button profileNameBtn;
    private Button profileSignOut;
    private RelativeLayout bottomArea;
    private Button volunteerBtn;
    private Button needHelpBtn;

    /**
     * Subscription that feeds the drawer list; replaced in setupSlideMenu and disposed in onPause.
     */
    private Disposable disposable;
    /**
     * Holds the three preference subscriptions made in onCreate so onDestroy can end them
     * together.
     */
    private CompositeDisposable preferenceDisposables = new CompositeDisposable();
    private MenuListAdapter adapter;
    /**
     * Called in registration order by notifyPermissionListeners; a listener added twice is called
     * twice.
     */
    private ArrayList<PermissionResultListener> permissionResultListeners = new ArrayList<>();

    private MenuListViewModel viewModel = new MenuListViewModel();

    /**
     * Code of the act type chosen in the drawer. The empty string, and null, both mean no type is
     * chosen, and the list subscription then highlights no row.
     */
    private String selectedCode = "";
    private LoginHttpService loginHttpService = new LoginHttpService();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //required for getting the contexts into utility classes
        AppController.getInstance(this).setMainActivity(this);
        PreferenceManager.getInstance().setApplicationContext(this.getApplicationContext());

        // Wraps the preferences from PreferenceManager, so the application context must be set on
        // it first, as the line above does.
        rxPreferences = RxSharedPreferences.create(PreferenceManager.getInstance().getPreferences());

        // if the refresh token exists
        // GO FETCH A NEW ONE
        String refresh = PreferenceManager.getInstance().retrieveStringPreference("REFRESH_PREF_KEY", "");

        // The refresh runs asynchronously and the rest of onCreate does not wait for it; on
        // failure the stored user is cleared through AppController.
        if (!refresh.isEmpty()) {
            loginHttpService.refresh().subscribe(() -> {
                Log.d("REFRESH", "COMPLETE");

            }, error -> {
                Log.d("REFRESH", "ERROR", error);

                //refresh failed, clear the stored user
                AppController.getInstance(null).clearUser();
            });
        }

        startDownloads();

        // Must run before setSupportActionBar, the click listeners and the preference
        // subscriptions below, since all of them read the fields it fills.
        getElements();
        setSupportActionBar(toolbar);

        drawer = findViewById(R.id.drawer_layout);
        // Ties the toolbar's drawer icon to the drawer. Opening the drawer also rebuilds the list
        // if it is empty and reloads the photo from the stored PHOTO_URL_PREF_KEY value.
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close) {

            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                invalidateOptionsMenu();    // creates call to onPrepareOptionsMenu()
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);

                // setupSlideMenu replaces both the adapter and the list subscription, so an empty
                // list gets a fresh load.
                if (adapter.getCount() < 1)
                    setupSlideMenu();

                displayUserImage(PreferenceManager.getInstance().retrieveStringPreference("PHOTO_URL_PREF_KEY", null));

                invalidateOptionsMenu();    // creates call to onPrepareOptionsMenu()
            }
        };
        drawer.addDrawerListener(drawerToggle);

        // Matches the toolbar icon to whether the drawer is open or closed right now.
        drawerToggle.syncState();

        setupSlideMenu();
        setupSlideMenuProfileBtns();

        // Same view getElements already found; the lookup is repeated before the listener is
        // attached.
        addActBtn = findViewById(R.id.plus_button);
        addActBtn.setOnClickListener(this);

        //set click listeners for the resource buttons
        volunteerBtn.setOnClickListener(this);
        // Both resource buttons go to onClick, which closes the drawer after any click.
        needHelpBtn.setOnClickListener(this);

        //setup the observable preferences
        username = rxPreferences.getString("NAME_PREF_KEY");
        // Views are already bound at this point, so a subscriber that fires as soon as it
        // subscribes can update them.
        profilePic = rxPreferences.getString("PHOTO_URL_PREF_KEY");

        //set up observables for our components
        // They are disposed in onDestroy.
        preferenceDisposables.add(username.asObservable().subscribe(this::displayUserName, throwable -> Log.e("MSU", "ERROR: " + throwable.getMessage())));
        preferenceDisposables.add(profilePic.asObservable().subscribe(this::displayUserImage, throwable -> Log.e("MSU", "ERROR: " + throwable.getMessage())));
        // The stored token decides whether the add-act button is shown; displayPlusBtn runs on
        // every emission.
        preferenceDisposables.add(rxPreferences.getString("TOKEN_PREF_KEY").asObservable().subscribe(this::displayPlusBtn, throwable -> Log.e("MSU", "ERROR: " + throwable.getMessage())));

        //show the acts list as the home screen
        ActsListFragment homeFragment = new ActsListFragment();
        // Plain commit with no back stack entry, so the acts list is the root screen.
        getFragmentManager().beginTransaction().replace(R.id.content_view, homeFragment).commit();

        // The flag is stored before the dialog is shown, so the intro appears once even if it is
        // dismissed early.
        if(!PreferenceManager.getInstance().retrieveBooleanPreference("INTRO_PREF_KEY"))
        {
            PreferenceManager.getInstance().storeBooleanPreference("INTRO_PREF_KEY", true);

            IntroDialog dialog = new IntroDialog();
            dialog.show(getSupportFragmentManager(), "Intro");
        }

        //set up the Places API.
        Places.initialize(getApplicationContext(), "YOUR_PLACES_API_KEY");
        // initialize on the line above has to come before createClient; the client returned here
        // is not kept.
        Places.createClient(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        new LocationManager().DestoryManager();

        // Runs on every return to the foreground, not only on creation.
        AppController.getInstance(null).deserializeToken();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Only the drawer list subscription stops here; the preference subscriptions keep running
        // until onDestroy.
        if (disposable != null)
            disposable.dispose();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        preferenceDisposables.dispose();
    }

    //handles the backpress if the drawer is open
    //otherwise goes to parent for standard behavior
    @Override
    public void onBackPressed() {
        // Back first closes an open drawer and consumes the press; only with the drawer closed
        // does the default behaviour run.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START))
            drawer.closeDrawer(GravityCompat.START);
        else
            super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Chooses the action by view ID; whatever branch runs, or none, the drawer is closed at
        // the end.
        if (v.getId() == R.id.profile_name) //open profile
        {
            // Signed-in users open their profile screen; everyone else gets the sign-in dialog.
            if (AppController.getInstance(null).userLoggedIn()) {
                Intent profile = new Intent(MainActivity.this, ProfileActivity.class);
                profile.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                startActivity(profile);
            } else {
                // close drawer if needed so that notify popup works
                DrawerLayout drawer = findViewById(R.id.drawer_layout);
                if (drawer.isDrawerOpen(GravityCompat.START))
                    drawer.closeDrawer(GravityCompat.START);

                FragmentTransaction ft = getFragmentManager().beginTransaction();

                DialogFragment userManagerSect = UserManagementFragment.newInstance();
                userManagerSect.show(ft, "UserManagement");
            }

        } else if (v.getId() == R.id.profile_sign_out) //sign out and close menu
        {
            // Nothing happens here when no user is logged in, apart from the drawer closing below.
            if (AppController.getInstance(null).userLoggedIn()) {
                //log out of facebook
                LoginManager.getInstance().logOut();

                //clear our state
                AppController.getInstance(null).clearUser();

                //hide the sign out area
                bottomArea.setVisibility(View.GONE);
            }

        } else if (v.getId() == R.id.plus_button) {
            Intent createAct = new Intent(MainActivity.this, CreateActActivity.class);
            createAct.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            startActivity(createAct);
        } else if (v.getId() == R.id.volunteer_opportunities) {
            // Opens the volunteering page in whatever app handles web links.
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://communityengagedlearning.msu.edu/students/looking-to-volunteer"));
            startActivity(browserIntent);
        }

        // Runs for every click, so any button in the drawer also dismisses it.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
    }

    ////------------////
    // End OnClick handling
    ////------------////

    public void getElements() {
        // Caches the views that onClick and the display methods use; later code expects these
        // fields to be filled.
        toolbar = findViewById(R.id.toolbar);
        addActBtn = findViewById(R.id.plus_button);
        profileSignOut = findViewById(R.id.profile_sign_out);
        profileNameBtn = findViewById(R.id.profile_name);
        bottomArea = findViewById(R.id.bottom_sign_out_area);
        profileImage = findViewById(R.id.profile_image);
        volunteerBtn = findViewById(R.id.volunteer_opportunities);
        needHelpBtn = findViewById(R.id.need_help);
    }

    public void startDownloads() {
        // Four separate requests start at once; none is awaited or kept for disposal, and each
        // only logs whether it completed or failed.
        new ActTypeHttpService().getAll().subscribe(()
                -> Log.e("HTTP", "Act Types Received"), error -> Log.e("HTTP", "ERROR: " + error.getMessage()));

        new FeelingHttpService().getAll().subscribe(()
                -> Log.e("HTTP", "Feelings Received"), error -> Log.e("HTTP", "ERROR: " + error.getMessage()));

        new ActsHttpService().getAll().subscribe(()
                -> Log.e("HTTP", "Acts Received"), error -> Log.e("HTTP", "ERROR: " + error.getMessage()));

        new UserTypesHttpService().getAll().subscribe(()
                -> Log.e("HTTP", "User Types Received"), error -> Log.e("HTTP", "ERROR: " + error.getMessage()));
    }


    ////----------////
    // Slide Menu
    ////----------////
    public void setupSlideMenu() {
        // Runs from onCreate and again when the drawer opens with an empty list; each run sets a
        // new item click listener, a new adapter and a new subscription.
        ListView menuList = findViewById(R.id.menu_list);

        menuList.setOnItemClickListener((parent, view, position, id) -> {
            if (adapter != null) {
                // Taps past the end of the list are ignored, though the drawer still closes below.
                if (adapter.getCount() > position) {
                    ListCellModel model = adapter.getModel(position);

                    if (model instanceof CellActType) {
                        CellActType cellActType = (CellActType) model;

                        //reset the selected modules
                        //this assumes and only allows for
                        //mutually exclusive drawer selection
                        adapter.setAllToNonSelected(cellActType.code);

                        //perform the custom actions
                        if (selectedCode != null && selectedCode.equals(cellActType.code)) {
                            // Tapping the chosen type again deselects it: with selectedCode "A",
                            // tapping A resets it to "" and shows the unfiltered list from
                            // ActsListFragment.newInstance(null).
                            cellActType.selected = false;
                            selectedCode = "";

                            ActsListFragment fragment = ActsListFragment.newInstance(null);

                            //clean the backstack
                            FragmentManager fragmentManager = getFragmentManager();
                            // Popping the whole back stack and replacing the root makes the new
                            // fragment the only root, so Back does not return to an earlier filter.
                            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                            fragmentManager.beginTransaction().replace(R.id.content_view, fragment).commit();
                        } else {
                            // A different type becomes the only selection: with selectedCode "",
                            // tapping B sets it to "B" and shows B's detail as the new root.
                            cellActType.selected = true;
                            selectedCode = cellActType.code;
                            ActTypeDetailFragment fragment = ActTypeDetailFragment.newInstance(selectedCode);

                            //clean the backstack
                            FragmentManager fragmentManager = getFragmentManager();
                            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                            fragmentManager.beginTransaction().replace(R.id.content_view, fragment).commit();
                        }

                        // Redraws the rows so the changed selected flags show.
                        adapter.notifyDataSetChanged();
                    } else if (model instanceof HomeCellType) {
                        //clear all the types
                        adapter.setAllToNonSelected(null);
                        // Clearing selectedCode as well as the flags keeps a later reload of the
                        // list from highlighting a type.
                        selectedCode = "";

                        ActsListFragment fragment = new ActsListFragment();

                        //clean the backstack
                        FragmentManager fragmentManager = getFragmentManager();
                        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                        fragmentManager.beginTransaction().replace(R.id.content_view, fragment).commit();

                        adapter.notifyDataSetChanged();
                    }
                }

                DrawerLayout drawer = findViewById(R.id.drawer_layout);
                drawer.closeDrawer(GravityCompat.START);
            }
        });

        // The click listener above reads this field when a row is tapped, so it always uses the
        // adapter created by the latest run.
        adapter = new MenuListAdapter(getApplication());
        menuList.setAdapter(adapter);

        // Each emission rebuilds the drawer list: a Home cell is put at index 0 and act type cells
        // are marked selected only when their code equals selectedCode, so the highlight survives
        // a reload. The subscription is disposed in onPause, and here before a rerun subscribes
        // again.
        if (disposable != null)
            disposable.dispose();
        disposable = viewModel.results.subscribe(results -> {
            HomeCellType type = new HomeCellType();
            type.name = "Home";

            // The Home cell is inserted into the results list itself, moving every act type down
            // one place, and the click handler tells rows apart by model type rather than by
            // position.
            results.add(0, type);

            for (ListCellModel model : results) {
                if (model instanceof CellActType) {
                    CellActType cellActType = (CellActType) model;
                    cellActType.selected = selectedCode != null && selectedCode.equals(cellActType.code);
                }
            }

            // The adapter field is read when the emission arrives, not when the subscription is
            // made.
            if (adapter != null) {
                adapter.setItems(results);
                adapter.notifyDataSetChanged();
                drawer.refreshDrawableState();
            }
        });

        // Sends an empty query to the view model; this comes after the subscription above, so
        // results it produces reach that handler.
        viewModel.query.onNext("");
    }

    public void setupSlideMenuProfileBtns() {
        profileNameBtn.setOnClickListener(this);
        profileSignOut.setOnClickListener(this);
    }

    /**
     * Shows the sign-out area again; displayUserName hides it when the stored name is empty, and
     * signing out in onClick hides it too.
     */
    public void resetMenuOnLogin() {
        bottomArea.setVisibility(View.VISIBLE);
    }
    ////------------------////
    // End slide menu utils
    ////------------------////

    public void displayUserName(String username_str) {
        // A null name changes nothing; an empty name shows Sign In and hides the sign-out area;
        // any other value becomes the button text.
        if (username_str != null) {
            if (!username_str.equalsIgnoreCase(""))
                profileNameBtn.setText(username_str);
            else {
                profileNameBtn.setText("Sign In");
                bottomArea.setVisibility(View.GONE);
            }
        }
    }

    public void displayUserImage(String url) {
        // Null leaves the current image in place; empty shows missingphoto; any other value loads
        // from the URL, using missingphoto as placeholder and passing the image through
        // CircleTransform.
        if (url != null) {
            if (!url.equalsIgnoreCase("")) {
                profileImage = findViewById(R.id.profile_image);

                Picasso.with(getApplicationContext())
                        .load(url)
                        .placeholder(R.drawable.missingphoto)
                        .transform(new CircleTransform())
                        .into(profileImage);
            } else {
                profileImage.setImageDrawable(getResources().getDrawable(R.drawable.missingphoto));
            }
        }
    }

    public void displayPlusBtn(String token) {
        // Null and empty both hide the button, so only a non-empty token shows it.
        if (token != null) {
            if (!token.equalsIgnoreCase("")) {
                addActBtn.setVisibility(View.VISIBLE);
            } else {
                addActBtn.setVisibility(View.GONE);
            }
        } else {
            addActBtn.setVisibility(View.GONE);
        }
    }

    /**
     * backstackName is used both as the fragment tag and as the back stack entry name, so Back
     * returns to the previous content. commitAllowingStateLoss lets this run after the activity
     * has saved its state, where commit would throw, though the change can be lost if the activity
     * is later restored.
     */
    public void transitionToNewScreen(Fragment newScreen, Bundle args, String backstackName) {
        if (args != null) {
            newScreen.setArguments(args);
        }
        getFragmentManager().beginTransaction()
                .replace(R.id.content_view, newScreen, backstackName)
                .addToBackStack(backstackName)
                .commitAllowingStateLoss();
    }

    /**
     * Pops every back stack entry, then replaces the content without recording it, so the new
     * fragment is the only root and Back does not return to earlier screens.
     */
    public void replaceRootFragment(Fragment newRootFragment, Bundle args) {
        if (args != null) {
            newRootFragment.setArguments(args);
        }

        //clean the backstack
        FragmentManager fragmentManager = getFragmentManager();
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        fragmentManager.beginTransaction().replace(R.id.content_view, newRootFragment).commitAllowingStateLoss();
    }

    /**
     * Listeners stay until unregistered; the list holds them strongly, so a caller that never
     * unregisters stays reachable from this activity.
     */
    public void registerPermissionListener(PermissionResultListener listener) {
        permissionResultListeners.add(listener);
    }

    public void unregisterPermissionListener(PermissionResultListener listener) {
        // remove drops only the first matching entry.
        permissionResultListeners.remove(listener);
    }

    public void notifyPermissionListeners(int requestCode, boolean granted) {
        for (PermissionResultListener listener : permissionResultListeners) {
            listener.notify(requestCode, granted);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only LocationManager.REQUEST_CODE is passed to listeners; other codes reach just the
        // superclass call above.
        switch (requestCode) {
            case LocationManager.REQUEST_CODE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Only the first result is checked; any other outcome, including a cancelled
                    // request, is reported as false.
                    notifyPermissionListeners(requestCode, true);
                } else {
                    notifyPermissionListeners(requestCode, false);
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No items are added; returning true keeps the options menu enabled.
        return true;
    }
}
