/*
 * Lists the user's saved parking lots and opens the detail screen for a tapped one. The list is
 * fetched through UserService.favorites in onCreate and again on each onResume, and a successful
 * result replaces the adapter's data. A tap looks up the Favorites item by position, fetches the
 * full parking record from ParkingService while the progress dialog from BaseSherlockActivity is
 * shown, and passes it on to ParkingDetailActivity.
 */
package com.dortetia.hzparking.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.trinea.android.common.util.ToastUtils;

import com.actionbarsherlock.view.MenuItem;
import com.dortetia.hzparking.R;
import com.dortetia.hzparking.model.Favorites;
import com.dortetia.hzparking.rpc.ParkingService;
import com.dortetia.hzparking.rpc.UserService;
import com.dortetia.hzparking.rpc.core.RpcCallback;
import com.dortetia.hzparking.rpc.response.FavoritesListResponse;
import com.dortetia.hzparking.rpc.response.ParkingResponse;
import com.dortetia.hzparking.utils.Ln;

public class FavoritesActivity extends BaseSherlockActivity implements AdapterView.OnItemClickListener {

    public static final String LOG_TAG = "HzParkFavoritesActivity";

    ListView listView;
    FavoritesListViewAdapter adapter;
    UserService userService = new UserService();
    ParkingService parkingService = new ParkingService();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorites);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle("我的收藏");
        initView();
        loadingFavorites();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
                break;
            }
        }
        // Returns false even after finishing on home, so the item is reported as not consumed.
        return false;
    }

    private void initView() {
        listView = (ListView) findViewById(R.id.listView);
        adapter = new FavoritesListViewAdapter(getApplicationContext());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    public void onResume() {
        // Reloads on every resume, including the one right after onCreate.
        loadingFavorites();
        super.onResume();
    }


    private void loadingFavorites() {
        ToastUtils.show(this, "加载收藏列表");
        userService.favorites(new RpcCallback<FavoritesListResponse>() {
            @Override
            public void onSuccess(FavoritesListResponse result) {
                // A result that is not ok leaves the current list as it was, without a message.
                if (result.isOk()) {
                    adapter.setFavorites(result.favorites);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Exception error) {
                // Network or server failures are logged and shown as a toast, and the list keeps
                // its old contents.
                Ln.e(LOG_TAG, error);
                ToastUtils.show(FavoritesActivity.this, "服务器或网络异常");
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
        // Declared final so the callback below can read its type and id after the request returns.
        final Favorites favorites = (Favorites) adapter.getItem(position);

        showLoading("网络请求", "获取停车场详情");
        parkingService.getParking(favorites.getParkingType(), favorites.getParkingId(), new RpcCallback<ParkingResponse>() {
            @Override
            public void onSuccess(ParkingResponse result) {
                // The dialog is dismissed on success and error alike before anything else happens.
                hideLoading();
                if (result.isOk()) {
                    Intent intent = new Intent(FavoritesActivity.this, ParkingDetailActivity.class);
                    intent.putExtra("parking", result.parking);
                    // The detail screen receives the parking record, its type under "layer", and a
                    // flag saying it is already a favorite.
                    intent.putExtra("layer", favorites.getParkingType());
                    intent.putExtra("isInFavorites", true);
                    FavoritesActivity.this.startActivity(intent);
                } else {
                    // Falls back to a fixed message when the server gives none.
                    String msg = result.msg != null ? result.msg : "碰到一点小麻烦，请稍后再试";
                    ToastUtils.show(getApplicationContext(), msg);
                }
            }

            @Override
            public void onError(Exception error) {
                hideLoading();
                Ln.e(LOG_TAG, error);
                ToastUtils.show(FavoritesActivity.this, "服务器或网络异常");
            }
        });
    }
}
