/*
 * Shows the user's invite records in a list that loads more pages as it scrolls. loadNextPage asks
 * for page currentPage of size pageSize, appends the result to records and moves to the next page.
 * isLoading and isLastPage stop duplicate requests and requests past the end. Requests carry the
 * class name as tag, and onDestroy cancels by that tag. An empty response only advances the page;
 * no empty state is shown.
 */
package com.pelnotra.adincent.ui.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.pelnotra.adincent.R;
import com.pelnotra.adincent.api.ApiRequests;
import com.pelnotra.adincent.base.BaseActivity;
import com.pelnotra.adincent.entity.InviteHistoryEntity;
import com.pelnotra.adincent.entity.InviteListEntity;
import com.pelnotra.adincent.http.base.BaseCallback;
import com.pelnotra.adincent.listener.ScrollLoadListener;
import com.pelnotra.adincent.net.RequestManager;
import com.pelnotra.adincent.utils.ToastUtils;
import com.pelnotra.adincent.view.adapter.InviteHistoryAdapter;

import java.util.ArrayList;
import java.util.List;

public class AdincentInviteHistoryActivity extends BaseActivity {

    private RecyclerView recyclerView;

    private InviteHistoryAdapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    private ApiRequests api;

    /**
     * loadNextPage appends each page to this list, the one passed to the adapter.
     */
    private List<InviteHistoryEntity> records = new ArrayList<>();

    /**
     * One-based number of the next page to request; it advances only when a response carries data.
     */
    private int currentPage = 1;
    private int pageSize = 20;
    private boolean isLastPage = false;
    /**
     * Set while a page request is on its way, so scroll loads ask for no page twice.
     */
    private boolean isLoading = false;

    private void initRecyclerView() {
        adapter = new InviteHistoryAdapter(this, records);

        layoutManager = new LinearLayoutManager(this);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new ScrollLoadListener() {
            @Override
            public void onLoadMore() {
                loadNextPage();
            }
        });

        // Loads the first page once the adapter and scroll listener are attached.
        loadNextPage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels by the same class-name tag that loadNextPage passes.
        RequestManager.getInstance().cancelByTag(getLocalClassName());
    }

    private void loadNextPage() {
        // Repeated scroll callbacks during a pending request, or after the last page, return here.
        if (isLastPage || isLoading) {
            return;
        }
        isLoading = true;
        if (api == null) {
            api = new ApiRequests();
        }
        api.fetchInviteList(currentPage, pageSize, getLocalClassName(), new BaseCallback<InviteListEntity>() {

            @Override
            public void onSuccess(InviteListEntity entity) {
                isLoading = false;
                if (entity.getData() != null) {
                    int totalPages = entity.getData().getTotalPages();
                    // Example: totalPages 2 marks the last page after page 2 loads, and further
                    // scrolls request nothing.
                    if (currentPage >= totalPages) {
                        isLastPage = true;
                    }
                    // Appends the returned page to the shown list.
                    if (entity.getData().getContent() != null) {
                        records.addAll(entity.getData().getContent());
                        adapter.notifyDataSetChanged();
                    }
                    // Advances even when content is null, so a failed page is not retried on
                    // success paths.
                    currentPage++;
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // On failure currentPage is unchanged, so the next scroll load retries that page.
                isLoading = false;
                ToastUtils.show(getString(R.string.adincent_connection_failed));
            }
        });

    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData() {
        recyclerView = findViewById(R.id.rv_main);
        initRecyclerView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.adincent_activity_invite_history;
    }
}
