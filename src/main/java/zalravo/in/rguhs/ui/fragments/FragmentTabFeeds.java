/*
 * Shows a feed tab that switches between an empty-state view and a list, depending on whether the
 * signed-in user's profile in Firebase Realtime Database has any college groups. After the view is
 * created, init binds the views and the add-group button, and then a lasting listener on the
 * user's college_groups/value node keeps that visibility in step with the stored data. The
 * add-group button reads the college list once and shows only its size in a toast. init must run
 * before getJoinedCollegeGroups, because the listener uses the user and the views that init sets.
 */
package zalravo.in.rguhs.ui.fragments;

import zalravo.in.rguhs.R;
import zalravo.in.rguhs.models.CollegeModel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

public class FragmentTabFeeds extends Fragment {
    private View view;


    public FragmentTabFeeds() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_tab_feeds, container, false);
    }

    @Override
    public void onViewCreated(View fragView, Bundle savedInstanceState) {
        super.onViewCreated(fragView, savedInstanceState);
        // init and its listeners read views through this field, so it has to be assigned
        // here before any of them run.
        this.view = fragView;
        // Order matters here: getJoinedCollegeGroups reads firebaseUser and the bound views, which
        // are still null until init has run.
        init();
        getJoinedCollegeGroups();
    }

    private RecyclerView recyclerView;
    FirebaseUser firebaseUser;
    TextView addGroupBtn;
    private View noGroupView;

    private void init(){
        firebaseUser = FirebaseAuth.getInstance().getCurrentUser();

        noGroupView  = view.findViewById(R.id.no_group_view);
        recyclerView = view.findViewById(R.id.recycler_view);
        addGroupBtn = view.findViewById(R.id.add_group_btn);

        // Both views start hidden, and the first snapshot of the joined-groups node decides which
        // one appears.
        noGroupView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);

        addGroupBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCollegeList();
            }
        });
    }

    private void getCollegeList() {

        DatabaseReference reference= FirebaseDatabase.getInstance().getReference();
        // A single-value read fetches the list once per click and leaves no listener behind, so
        // each click queries again.
        reference.child("APP_SETTINGS").child("STATIC_VALUES").child("COLLEGE_LIST_V2").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // Each child of the list is one college.
                List<CollegeModel> colleges = new ArrayList<>();
                for (DataSnapshot college : snapshot.getChildren())
                    colleges.add(college.getValue(CollegeModel.class));
                // Only the count is shown; for example, a node with twelve children shows "12",
                // and the empty-string concatenation turns the int into text.
                Toast.makeText(getContext(),""+colleges.size(),Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

    }

    private void getJoinedCollegeGroups(){
        DatabaseReference reference=FirebaseDatabase.getInstance().getReference();
        // addValueEventListener fires once with the current data and again on every change, so
        // visibility keeps following the node while the listener stays registered; the path is
        // keyed by the user's phone number.
        reference.child("USERS").child("PROFILES").child(firebaseUser.getPhoneNumber()).child("college_groups").child("value").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // The child count is a long that is never negative, so this branch means zero
                // children, and a missing node also counts as zero and shows the empty view.
                if(snapshot.getChildrenCount()<=0){
                    noGroupView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
                else{
                    noGroupView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
            }
            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }
}
