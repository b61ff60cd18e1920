/*
 * Keeps an in-memory list of NZFans that the app shares through a lazily created singleton, so
 * fans can be added, looked up and replaced in one place. The Context given to get is not stored,
 * and the list lasts only as long as the process.
 */
package fm.nassifzeytoun.datalayer.local;

import android.content.Context;

import fm.nassifzeytoun.datalayer.Models.NZFans;

import java.util.ArrayList;

public class FansList {

    private static FansList sList;

    private ArrayList<NZFans> mItems;

    /**
     * Only the first call's context reaches the constructor; later calls return the same list
     * whatever context they pass.
     */
    public static FansList get(Context context) {
        if (sList == null) {
            sList = new FansList(context);
        }
        return sList;
    }

    private FansList(Context appContext) {
        mItems = new ArrayList<>();
    }

    public void addFan(NZFans f){
        mItems.add(f);
    }

    /**
     * Scans the list linearly and compares fan guids; returns null when nothing matches or the
     * list is empty.
     */
    public NZFans getFan(String PlaylistGuid) {
        for (NZFans f : mItems) {
            if (f.getFanGuid().equals(PlaylistGuid))
                return f;
        }
        return null;
    }

    public void updateFan(NZFans f){
        for (NZFans fan: mItems) {
            if(fan.getFanGuid().equals(f.getFanGuid())){
                //TODO update object
                break;
            }
        }
    }

    /**
     * True only when at least one fan is held, so an empty list reads as false.
     */
    public boolean isNotNull(){
        return mItems != null && mItems.size() != 0;
    }

    /**
     * Returns the live list itself, so changes made by the caller alter the shared state.
     */
    public ArrayList<NZFans> getFans() {
        return mItems;
    }

    /**
     * Swaps in a fresh list, so a reference taken earlier from getFans keeps the old contents.
     */
    public void refreshFans(ArrayList<NZFans> items){
        mItems = new ArrayList<>();
        mItems.addAll(items);
    }

}
