/*
 * Receives the zones reply requested by PushManager.loadZones and stores its zone list through
 * PushTokenRegistrar under the key "ZONES"; a failure reply is ignored.
 */
package com.lib.apps2you.push_notification;

import com.lib.apps2you.push_notification.api.listener.ResponseListener;
import com.lib.apps2you.push_notification.api.model.ApiResponse;
import com.lib.apps2you.push_notification.api.model.Zone;
import com.lib.apps2you.push_notification.storage.PushTokenRegistrar;

import java.util.ArrayList;

class ZonesResponseListener implements ResponseListener<ApiResponse<ArrayList<Zone>>> {
    final PushManager owner;

    ZonesResponseListener(PushManager pushManager){
        this.owner = pushManager;
    }

    @Override
    public void Success(ApiResponse<ArrayList<Zone>> response) {
        // Uses the owner's init context, so PushManager.init must have run; response.getData() is
        // passed on as is, so an empty list is stored like any other.
        PushTokenRegistrar.saveObject(owner.getContext(),response.getData(),"ZONES");
    }

    @Override
    public void failure(String error) {

    }
}
