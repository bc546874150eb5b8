/*
 * Shows app groupings in a vertical RecyclerView and keeps the last server response in the app's
 * SharedPreferences under "groupingDatas". When the view is created, it builds the adapter over
 * two lists, groupTypes and positions, and shares them with it. It draws any stored response at
 * once through parseGroupings, then starts a network fetch. Each successful fetch stores the new
 * response for the next start, but parses it into the adapter only when nothing was stored before,
 * so a screen that already drew cached data is not redrawn. The static fetchGroupings runs the
 * same fetch on a bare instance with no adapter, which only fills the store.
 */
package com.ixnonor.crafts.fragment.grouping;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixnonor.crafts.activity.MainActivity;

import cz.msebera.android.httpclient.Header;

import appgroups.GroupingAdapter;
import appgroups.GroupingApp;
import appgroups.GroupingGroup;

import healthy.recipes.mealplans.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import helpers.ApiClient;

public class GroupingFragment extends Fragment {
    /**
     * Set by onViewCreated or by the static fetchGroupings; fetchGroupings(Context) calls it, so
     * it must be set before that call.
     */
    ApiClient helper;
    RecyclerView recyclerView;
    /**
     * Stays null on an instance made by the static fetchGroupings, and onSuccess checks for that
     * null to skip parsing.
     */
    GroupingAdapter adapter;
    /**
     * Shared by reference with the adapter. parseGroupings appends one "groupings" entry here and
     * the group's index to positions, so both lists keep the same length.
     */
    ArrayList<String> groupTypes;
    ArrayList<Integer> positions;
    SharedPreferences prefs=null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view=inflater.inflate(R.layout.fragment_grouping,container,false);

        return view;
    }

    /**
     * Expects {"home":{"groups":[...]}}. An empty string or a missing "home" or "groups" key
     * leaves the adapter untouched. On a parse error the adapter is not updated for that call,
     * and the entries that call appended to the shared lists are removed.
     */
    public void parseGroupings(String apiData){
        // Size before this call appends anything, so the catch can trim back to it. For example,
        // with 2 entries from an earlier call and a response whose group at index 1 fails, entries
        // 3 and 4 were added and are cleared, leaving 2.
        int shown=groupTypes.size();
        try{
            // A null apiData throws here and lands in the catch, which then has nothing to clear.
            if(!apiData.equals("")){
                JSONObject apiObject=new JSONObject(apiData);
                if(apiObject.has("home")){
                    JSONObject homeObject=apiObject.getJSONObject("home");
                    if(homeObject.has("groups")){
                        JSONArray groupsArray=homeObject.getJSONArray("groups");
                        ArrayList<GroupingGroup>groupsList=new ArrayList<>();
                        for(int i=0;i<groupsArray.length();i++){
                            // Each group has its own list, empty when it has no "apps".
                            ArrayList<GroupingApp> appsList=new ArrayList<>();
                            // groupTypes and positions are the same list objects the adapter was
                            // built with. Each group appends one "groupings" entry and its index,
                            // and nothing here clears them: every successful call adds to what
                            // earlier calls added, and a failed call's catch removes only its own.
                            groupTypes.add("groupings");
                            positions.add(i);
                            // A missing key leaves its field as an empty string instead of failing
                            // the whole group.
                            String id="";
                            String groupName="";
                            String shortDescription="";
                            String imageUrl="";
                            if(groupsArray.getJSONObject(i).has("id")){
                                id=groupsArray.getJSONObject(i).getString("id");
                            }
                            if(groupsArray.getJSONObject(i).has("name")){
                                groupName=groupsArray.getJSONObject(i).getString("name");
                            }
                            if(groupsArray.getJSONObject(i).has("shortDescription")){
                                shortDescription=groupsArray.getJSONObject(i).getString("shortDescription");
                            }
                            if(groupsArray.getJSONObject(i).has("imageUrl")){
                                imageUrl=groupsArray.getJSONObject(i).getString("imageUrl");
                            }
                            // appsList is replaced with a fresh list here. Apps are inserted at
                            // index j in order, which is the same as appending.
                            if(groupsArray.getJSONObject(i).has("apps")){
                                appsList=new ArrayList<>();
                                JSONArray appsArray=groupsArray.getJSONObject(i).getJSONArray("apps");
                                for(int j=0;j<appsArray.length();j++){
                                    String appId="",appName="",packageName="",frontImageUrl="",backImageUrl="",color="";
                                    if(appsArray.getJSONObject(j).has("id")){
                                        appId=appsArray.getJSONObject(j).getString("id");
                                    }
                                    if(appsArray.getJSONObject(j).has("name")){
                                        appName=appsArray.getJSONObject(j).getString("name");
                                    }
                                    if(appsArray.getJSONObject(j).has("packageName")){
                                        packageName=appsArray.getJSONObject(j).getString("packageName");
                                    }
                                    if(appsArray.getJSONObject(j).has("frontImageUrl")){
                                        frontImageUrl=appsArray.getJSONObject(j).getString("frontImageUrl");
                                    }
                                    if(appsArray.getJSONObject(j).has("backImageUrl")){
                                        backImageUrl=appsArray.getJSONObject(j).getString("backImageUrl");
                                    }
                                    if(appsArray.getJSONObject(j).has("color")){
                                        color=appsArray.getJSONObject(j).getString("color");
                                    }
                                    appsList.add(j,new GroupingApp(appId,appName,packageName,frontImageUrl,backImageUrl,color));
                                }
                            }
                            // Inserting at index i is an append, because groupsList holds exactly
                            // i groups at this point.
                            groupsList.add(i,new GroupingGroup(id,groupName,shortDescription,imageUrl,appsList));
                        }
                        // The adapter gets only this call's groups but the whole accumulated
                        // groupTypes and positions lists.
                        adapter.updateGroupings(groupsList,groupTypes,positions);
                    }
                }
            }
        }catch (Exception e){
            // What this call appended to the shared lists is taken back with its groups.
            groupTypes.subList(shown,groupTypes.size()).clear();
            positions.subList(shown,positions.size()).clear();
            e.printStackTrace();
        }

    }
    /** At the app's start: fetches and stores the groupings as this fragment does, with nothing to draw them in. */
    public static void fetchGroupings(Activity activity, ApiClient helper){
        // This instance is never attached to an activity, so its adapter stays null and onSuccess
        // only stores the response. getActivity() would give null here, so the overload that takes
        // the activity directly is used.
        GroupingFragment fetcher=new GroupingFragment();
        fetcher.helper=helper;
        fetcher.prefs=activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        fetcher.fetchGroupings(activity);
    }
    /**
     * Uses the attached activity, so it is only meaningful while the fragment is attached.
     */
    public void fetchGroupings(){
        fetchGroupings(getActivity());
    }
    /**
     * Asynchronous GET of the base address plus the client's URL parameters. onFailure is empty,
     * so a failed request neither parses nor stores anything.
     */
    void fetchGroupings(Context context){
        try{
            String baseUrl="https://grouping.example/apps-grouping-console/get-apps-api.php";
            String subUrl=helper.getUrlParams(context);
            String finalUrl=baseUrl+subUrl;
            helper.getHttpClient().get(finalUrl, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try{

                        String apiData=new String(responseBody);
                        // The stored value is read before the write below, so parsing happens only
                        // on the first fetch with no cache. When onViewCreated already drew the
                        // cache, the new data waits for the next start.
                        if(adapter!=null&&prefs.getString("groupingDatas","").equals("")){
                            parseGroupings(apiData);
                        }
                        // Overwrites the cache even when parsing was skipped, so the next start
                        // draws this response.
                        prefs.edit().putString("groupingDatas",apiData).apply();

                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {


                }
            });

        }catch (Exception e){
            e.printStackTrace();
        }

    }
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try{
            // Reuses the activity's client when the host is a MainActivity that has one. A null
            // client or a failed cast falls back to a new ApiClient.
            helper=((MainActivity)getActivity()).appManager;
            if(helper==null){
                helper=new ApiClient(getActivity(),null,null);
            }
        }catch (Exception e){
            helper=new ApiClient(getActivity(),null,null);
        }
        prefs=getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        DisplayMetrics metrics=new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenHeight=metrics.heightPixels;
        int screenWidth=metrics.widthPixels;
        // New lists on each view creation. The adapter built below holds these same objects, so
        // parseGroupings must append to them and never replace them.
        groupTypes=new ArrayList<>();
        positions=new ArrayList<>();
        try{
            recyclerView=(RecyclerView) view.findViewById(R.id.groupingRecyclerView);
            recyclerView.setItemViewCacheSize(20);
            recyclerView.setDrawingCacheEnabled(true);
            recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
            LinearLayoutManager layoutManager=new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(layoutManager);
            // Screen width and height in pixels are passed on so the adapter can size its items.
            adapter=new GroupingAdapter(getActivity(),getActivity(),helper,groupTypes,positions,screenWidth,screenHeight);
            recyclerView.setAdapter(adapter);
        }catch (Exception e){
            e.printStackTrace();
        }

        try{
            // Cached data is drawn first and the fetch starts after it. The fetch's onSuccess then
            // sees a non-empty cache and does not parse a second time.
            if(!prefs.getString("groupingDatas","").equals("")){
                parseGroupings(prefs.getString("groupingDatas",""));
            }
            fetchGroupings();

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
