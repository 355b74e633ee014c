/*
 * Shows one intro page, whose body text is chosen by a numeric id passed to newInstance.
 * newInstance writes the id to a field and to the arguments bundle, and onCreateView reads it back
 * from the arguments. Ids 1, 2 and 3 each run one setup method that fills bodyTextView. Any other
 * id, including the default -1, leaves the layout's own text in place. The image and title views
 * are looked up but not set here.
 */
package com.lorviza.msu50acts.intro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lorviza.msu50acts.R;

public class IntroFragment extends Fragment {
    /**
     * -1 means no page was chosen, and it matches the fallback used when the arguments are read.
     */
    private long id = -1;
    private View rootView;
    private ImageView imageView;
    private TextView titleTextView;
    private TextView bodyTextView;

    public IntroFragment() { }

    /**
     * The id is also stored in the arguments bundle, so it survives the fragment being recreated
     * by the system.
     */
    public static IntroFragment newInstance(long id){
        IntroFragment fragment = new IntroFragment();
        fragment.id = id;
        Bundle bundle = new Bundle();
        bundle.putLong("id", id);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_intro,container,false);

        Bundle bundle = getArguments();
        // With no arguments, as when the empty constructor is used alone, the id keeps its current
        // value.
        if(bundle != null){
            this.id = bundle.getLong("id",-1);
        }

        imageView = rootView.findViewById(R.id.introImageView);
        titleTextView = rootView.findViewById(R.id.titleTextView);
        bodyTextView = rootView.findViewById(R.id.bodyTextView);

        // These are separate checks, but only one can match because id holds a single value.
        if(id == 1){
            setupPageOne();
        }
        if(id == 2){
            setupPageTwo();
        }
        if(id == 3){
            setupPageThree();
        }



        return rootView;
    }

    /**
     * Must run after onCreateView has looked up bodyTextView, or that field is still null.
     */
    public void setupPageOne(){
        //body
        bodyTextView.setText("This is the official place to log your activities and hours for the Spartan Volunteer Service Award (SVSA)! The award " +
                "requires students to complete 100 hours of service for one year.");

    }


    /**
     * Same precondition as setupPageOne: bodyTextView must already be looked up.
     */
    public void setupPageTwo(){
        //body
        bodyTextView.setText("We will award each student that has completed 100 hours or more of service, honoring the awardees based on the " +
                "number of hours in the application.");
    }

    /**
     * The text keeps its own line breaks, so the three numbered steps show on separate lines.
     */
    public void setupPageThree(){
        //body
        bodyTextView.setText("Using the App\n\n" +
                "1.Register with your information (students be sure to include your Net ID)\n" +
                "2.Tap the plus sign to log an activity\n" +
                "3.Enter the details about your activity and select “Save”\n\n" +
                "Your activity is now recorded! We look forward to seeing the ways that you engage with the community!");
    }
}
