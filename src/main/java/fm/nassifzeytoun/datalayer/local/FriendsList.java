/*
 * Holds the app-wide in-memory list of Friend objects behind a lazily created singleton. Callers
 * add, look up, remove or replace friends through it. The Context passed to get is never kept.
 */
package fm.nassifzeytoun.datalayer.local;

import android.content.Context;

import fm.nassifzeytoun.datalayer.Models.Friend;

import java.util.ArrayList;

public class FriendsList {

    private static FriendsList sList;

    private ArrayList<Friend> mItems;

    /**
     * The first call creates the instance; every later call returns that same list and ignores its
     * context.
     */
    public static FriendsList get(Context context) {
        if (sList == null) {
            sList = new FriendsList(context);
        }
        return sList;
    }

    private FriendsList(Context appContext) {
        mItems = new ArrayList<>();
    }

    public void addFriend(Friend friend){
        mItems.add(friend);
    }

    /**
     * Matches on getFriendGuid with a linear scan; returns null when no friend has that guid.
     */
    public Friend getFriend(String friendGuid) {
        for (Friend f : mItems) {
            if (f.getFriendGuid().equals(friendGuid))
                return f;
        }
        return null;
    }


    public void updateFriend(Friend friend){
        for (Friend  f: mItems) {
            if(f.getFriendId().equals(friend.getFriendId())){
                //TODO update object
                break;
            }
        }
    }

    /**
     * ArrayList.remove(Object) drops the first element equal to f by equals and does nothing when
     * none matches.
     */
    public void removeFriend(Friend f){
        mItems.remove(f);
    }

    /**
     * False for an empty list as well as for a missing one.
     */
    public boolean isNotNull(){
        return mItems != null && mItems.size() != 0;
    }

    /**
     * Hands out the live list, not a copy, so callers share and can modify it.
     */
    public ArrayList<Friend> getFriends() {
        return mItems;
    }

    /**
     * Replaces the list with a new one, leaving lists taken earlier from getFriends unchanged.
     */
    public void refreshFriends(ArrayList<Friend> items){
        mItems = new ArrayList<>();
        mItems.addAll(items);
    }

}
