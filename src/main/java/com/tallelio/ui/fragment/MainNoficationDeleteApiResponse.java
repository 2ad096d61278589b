/*
 * Finishes deleting a notification after the server confirms. It shows a success toast, deletes
 * the local database record and removes the same object from the list adapter. On failure it only
 * shows the server's message, and the row stays.
 */
package com.tallelio.ui.fragment;

import com.tallelio.AppContext;
import com.tallelio.api.response.ApiJsonResponse;
import com.tallelio.db.NoficationModel;

import org.json.JSONArray;

class MainNoficationDeleteApiResponse extends ApiJsonResponse {
    final MainNoficationFragment fragment;

    MainNoficationDeleteApiResponse(MainNoficationFragment f) {
        this.fragment = f;
    }

    public void onApiFailure(int code, String msg) {
        AppContext.showToast(fragment.getActivity(), msg);
    }

    public void onApiSuccess(JSONArray response) {
        AppContext.showToast(fragment.getActivity(), "删除成功");
        // The request's user data must be the NoficationModel being deleted; any other type fails
        // this cast.
        NoficationModel model = (NoficationModel) getUserData();
        model.delete();
        // Removal finds the row by this same object, so it must be the instance held in the
        // adapter's data source.
        fragment.adapter.getDataSource().remove(model);
        fragment.adapter.notifyDataSetChanged();
    }
}
