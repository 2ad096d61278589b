/*
 * Lets the user pick one field from a list supplied by the server and returns the choice to the
 * calling activity as a result. initView sets up the adapter and row click handler, then
 * requestDate fills the adapter with the JSON array the server returns. Tapping a row returns its
 * id and name as extras with RESULT_OK and closes the screen.
 */
package com.tallelio.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.Bind;

import com.tallelio.R;
import com.tallelio.api.HttpApi;
import com.tallelio.api.response.ApiJsonResponse;
import com.tallelio.base.BaseActivity;
import com.tallelio.ui.adapter.GetFieldsAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetFieldsActivity extends BaseActivity {
    @Bind(R.id.listview)
    ListView listView;

    GetFieldsAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_get_fields;
    }

    @Override
    protected void initView() {
        initActionBar("选择领域");
        adapter = new GetFieldsAdapter(aty);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // No header is added to this list, so the clicked position indexes the adapter's
                // array directly.
                JSONObject jsonObject = adapter.getDataSource().optJSONObject(position);
                String fid = jsonObject.optString("id");
                String fname = jsonObject.optString("name");

                // This intent is never started; it only carries the id and name extras back to the
                // caller through setResult.
                Intent intent = new Intent(aty, ImageTextTransActivity.class);
                intent.putExtra("id", fid);
                intent.putExtra("name", fname);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        requestDate();
    }

    public void requestDate() {
        HttpApi.translation.getFields(this, new ApiJsonResponse() {
            @Override
            public void onApiSuccess(JSONArray response) {
                adapter.setDataSource(response);
            }
        });
    }
}
