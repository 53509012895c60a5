/*
 * Shows the videos of one group as a grid, read from a Firebase path built from the Group_Name
 * extra. onCreate registers a ValueEventListener that refills the shared ExitAdHelper.groupItems
 * list and sets the noItems and loading flags. A Handler poll every 500 ms reads those flags and
 * then shows the retry dialog, waits, or attaches GroupAdapter to that list and swaps the loading
 * layout for the main one. A click passes the cell position to VideoActivityNew, which reads the
 * same static list, so the list order at adapter time is the order both screens use.
 */
package ssdn.shrianandpur.satsang;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;

public class GroupActivity extends AppCompatActivity {

    RelativeLayout headerLayout;
    RelativeLayout loadingLayout;
    RelativeLayout mainLayout;
    GridView gridView;
    /**
     * Set when the snapshot has no children, when iteration adds nothing, or when the read is
     * cancelled; the poll then shows the retry dialog instead of the grid.
     */
    boolean noItems = false;
    /**
     * True from listener registration until a non-empty list is built; while it stays true the
     * poll keeps rescheduling itself, and a back press sets ExitAdHelper.exitInProgress.
     */
    boolean loading = false;
    CheckBox checkBoxTm;
    CheckBox checkBoxAp;
    TextView titleView;

    /**
     * Runs the 500 ms poll; onBackPressed clears its whole queue so the poll cannot touch the
     * views after the screen is left.
     */
    Handler handler;
    /**
     * Static so moveWatchedToFront and the listener's image path can read it; it holds the
     * GrpIndex extra, and the value "0" skips the reordering.
     */
    public static String groupIndex = "";
    String groupName = "";

    // Reorders the entries by the generated random indices, watched videos first.
    static void moveWatchedToFront(){
        // Group "0" keeps the order the listener built from the snapshot.
        if(groupIndex.compareTo("0") == 0 )return;
        ArrayList<HashMap<String, String>> wArrayList = new ArrayList<HashMap<String, String>>();
        ArrayList<HashMap<String, String>> uwArrayList = new ArrayList<HashMap<String, String>>();
        // The loop below reads every index in randomIndices, so each one must be a valid position
        // in groupItems.
        ExitAdHelper.generateUniqueRandoms(ExitAdHelper.groupItems.size(), ExitAdHelper.groupItems.size());
        for(int i = 0 ; i < ExitAdHelper.randomIndices.size() ; i++){
            // Entries are visited in randomIndices order, so each of the two output groups keeps
            // that shuffled order.
            HashMap<String, String> mmap = ExitAdHelper.groupItems.get(ExitAdHelper.randomIndices.get(i));
            String vid = mmap.get("VID");
            // Same "Watched"+VID preference key that GroupAdapter colors by and VideoActivityNew
            // sets when a video ends; a missing key counts as unwatched.
            boolean watched = ExitAdHelper.prefs.getBoolean("Watched"+vid,false);

            if(watched)wArrayList.add(mmap);
            else uwArrayList.add(mmap);
        }
        // Example: entries visited as C, A, B with only A watched give A, C, B.
        wArrayList.addAll(uwArrayList);
        ExitAdHelper.groupItems.clear();
        // groupItems now refers to a new list object, while the old object was emptied by the
        // clear just above.
        ExitAdHelper.groupItems = (ArrayList<HashMap<String,String>>) wArrayList.clone();
    }

    @Override
    public void onBackPressed() {

        // Removes the pending poll so it cannot attach the adapter or show the retry dialog after
        // the screen closes.
        if(handler != null ) handler.removeCallbacksAndMessages(null);
        if(loading) ExitAdHelper.exitInProgress = true;
        int n = ExitAdHelper.prefs.getInt("AdsLoadedCounter", 0);
        // showAdIfDue receives true only once the stored AdsLoadedCounter is 3 or more; a missing
        // counter counts as 0.
        ExitAdHelper.showAdIfDue(n > 2);
        super.onBackPressed();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, so the window is configured first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_group);
        try {
            headerLayout = (RelativeLayout) findViewById(R.id.rlGrpHeader);
            loadingLayout = (RelativeLayout) findViewById(R.id.rlGrpLoading);
            mainLayout = (RelativeLayout) findViewById(R.id.rlGrpMain);
            gridView = (GridView) findViewById(R.id.gvGrid);

            checkBoxTm = (CheckBox) findViewById(R.id.checkBoxTM);
            checkBoxTm.setVisibility(View.GONE);
            checkBoxAp = (CheckBox) findViewById(R.id.checkBoxAP);
            checkBoxAp.setVisibility(View.GONE);

            // The loading layout stays up until the poll finds a finished, non-empty list.
            loadingLayout.setVisibility(View.VISIBLE);
            mainLayout.setVisibility(View.GONE);

            groupIndex = getIntent().getStringExtra("GrpIndex");
            groupName = getIntent().getStringExtra("Group_Name");
            // Without a group name there is no path to read, so the screen closes; the return
            // keeps the rest of onCreate from running after finish.
            if (groupName == null || groupName.length() == 0){
                Toast.makeText(GroupActivity.this,"Nothing Found",Toast.LENGTH_SHORT).show();
                finish();
                return;
            }


            titleView = (TextView) findViewById(R.id.tvTitleG10);
            titleView.setText(groupName);


            // Entries of a previously opened group are dropped, and loading is set so the poll
            // waits for this read.
            ExitAdHelper.groupItems.clear();
            noItems = false;
            loading = true;
            SplashActivity.rootRef.a("02_SSDN/GroupItemsDetails/"+groupName).a(new ValueEventListener() {
                public void onDataChange(DataSnapshot snapshot) {
                    // Each run of this callback rebuilds groupItems from scratch.
                    ExitAdHelper.groupItems.clear();

                    // An empty result sets noItems and returns without clearing loading, so the
                    // poll shows the retry dialog.
                    long size = snapshot.d();
                    if (size == 0) {
                        noItems = true;
                        return;
                    }

                    // index falls in [0, size). The check below compares it with the last
                    // position after each add, so the child at position index is chosen: with 5
                    // children and index 3, the fourth child.
                    int index = ExitAdHelper.rand.nextInt((int)size);
                    for (DataSnapshot i : snapshot.e()) {
                        HashMap<String, String> item = new HashMap<String, String>();
                        String videoId = i.a("VID").a(String.class);
                        item.put("Title",i.a("Title").a(String.class));
                        item.put("VID", videoId);

                        // Time, StartTime and EndTime are read only when a() on that child returns
                        // true and are otherwise stored as an empty string, which VideoActivityNew
                        // treats as no StartTime or EndTime.
                        item.put("Time",i.a("Time").a()?i.a("Time").a(String.class):"");
                        item.put("StartTime",i.a("StartTime").a()?i.a("StartTime").a(String.class):"");
                        item.put("EndTime",i.a("EndTime").a()?i.a("EndTime").a(String.class):"");
                        ExitAdHelper.groupItems.add(item);
                        if(index == ExitAdHelper.groupItems.size() - 1){
                            // The path is keyed by the static groupIndex, not by groupName, and
                            // receives the VID of the single child at the random position.
                            String imgUrl = "02_SSDN/GroupInfo/"+GroupActivity.groupIndex+"/Group_Img" ;
                            SplashActivity.rootRef.a(imgUrl).a((Object) i.a("VID").a(String.class));
                        }
                    }
                    // Only a non-empty list clears loading, which is what lets the poll build the
                    // grid.
                    if(ExitAdHelper.groupItems.size() == 0 )noItems = true;
                    else loading = false;

                    // Reordering follows the loading change, but both this callback and the poll
                    // run on the main thread, so the poll cannot see the list between the two
                    // steps.
                    moveWatchedToFront();
                }

                public void onCancelled(DatabaseError error) {
                    // A cancelled read is reported the same way as an empty group, through the
                    // retry dialog.
                    noItems = true;
                }
            });
            if(handler == null ) handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    // noItems is checked before loading, so an empty or cancelled read stops the
                    // poll even while loading is still true.
                    if (noItems) {
                        ExitAdHelper.showRetryDialog(GroupActivity.this);
                        return;
                    }
                    if (loading) {
                        // Reposts itself every 500 ms until the listener finishes; only
                        // onBackPressed removes it.
                        handler.postDelayed(this, 500);
                        return;
                    } else {
                        // The adapter keeps the groupItems list object that exists at this moment.
                        GroupAdapter groupAdapter = new GroupAdapter(GroupActivity.this, ExitAdHelper.groupItems);
                        gridView.setAdapter(groupAdapter);
                        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                                // Clearing loadingAd lets VideoActivityNew.openStandalonePlayer
                                // run again for the video opened here.
                                ExitAdHelper.loadingAd = false;
                                Intent intent = new Intent(GroupActivity.this, VideoActivityNew.class);
                                // VideoActivityNew looks up groupItems by this position, so the grid
                                // and that list must share the same order.
                                intent.putExtra("CurrentItemIndex", position);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                GroupActivity.this.startActivity(intent);
                            }
                        });
                        // The grid replaces the loading layout only after the adapter and click
                        // listener are in place.
                        loadingLayout.setVisibility(View.GONE);
                        mainLayout.setVisibility(View.VISIBLE);
                        return;
                    }
                }
            }, 500);
        }catch (Exception ex ){
            // Any exception while binding views or starting the read shows a Retry toast and
            // closes the screen.
            Toast.makeText(GroupActivity.this,"Retry",Toast.LENGTH_SHORT).show();
            finish();
        }

    }


    /**
     * Renders each entry of the list it was given as a grid cell; it holds the passed list object
     * itself, so later changes to that object show on the next layout.
     */
    public final class GroupAdapter extends BaseAdapter {
        ArrayList<HashMap<String, String>> items;
        private Activity activity;
        private LayoutInflater inflater = null;

        public GroupAdapter(Activity activity, ArrayList<HashMap<String, String>> arrayList) {
            this.activity = activity;
            this.items = arrayList;
            this.inflater = (LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public final int getCount() { return this.items.size(); }

        /**
         * getItem and getItemId return fixed values; the click listener works from the position
         * instead.
         */
        public final Object getItem(int position) { return null; }

        public final long getItemId(int position) { return 0L; }

        public final View getView(int position, View convertView, ViewGroup parent) {
            HashMap<String, String> item = this.items.get(position);
            // A recycled cell is reused as is; every text, color and image is set again below so
            // nothing from its earlier item remains.
            if (convertView == null)
                convertView = this.inflater.inflate(R.layout.gallery_item,null);
            TextView nameView = (TextView) convertView.findViewById(R.id.tvGameNameGI);
            ImageView imageView = (ImageView) convertView.findViewById(R.id.ivGameImage);
            TextView timeView = (TextView) convertView.findViewById(R.id.tvTime);



            String name = item.get("Title");
            String videoId = item.get("VID");
            String time = item.get("Time");

            nameView.setText(name);
            timeView.setText(time);

            boolean watched = ExitAdHelper.prefs.getBoolean("Watched"+videoId,false);

            // Watched titles are drawn black and the rest blue, using the same key that
            // moveWatchedToFront sorts by.
            int i = (watched) ? R.color.black : R.color.blue;
            nameView.setTextColor(this.activity.getApplicationContext().getResources().getColor(i));
            // The thumbnail URL is built from the VID, and Picasso's fit() scales the image to the
            // ImageView's size.
            String str = "https://img.youtube.com/vi/" + videoId + "/default.jpg";
            Picasso.with(GroupActivity.this)
                    .load(str)
                    .fit()
                    .into(imageView, null);
            return convertView;
        }
    }
}
