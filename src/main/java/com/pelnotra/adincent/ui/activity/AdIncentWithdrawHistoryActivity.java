/*
 * Shows the user's withdrawal records in a list that loads further pages as it scrolls.
 * loadNextPage requests page currentPage of size pageSize, appends the results to records (the
 * list shared with the adapter) and moves to the next page. isLoading and isLastPage stop
 * duplicate requests and requests past the last page. An empty first page shows the empty view.
 * The adapter's fail-click callback opens a dialog whose button leads to the WeChat withdraw step
 * screen.
 */
package com.pelnotra.adincent.ui.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pelnotra.adincent.R;
import com.pelnotra.adincent.api.ApiRequests;
import com.pelnotra.adincent.base.BaseActivity;
import com.pelnotra.adincent.entity.WithdrawHistoryEntity;
import com.pelnotra.adincent.http.base.BaseCallback;
import com.pelnotra.adincent.listener.ScrollLoadListener;
import com.pelnotra.adincent.net.RequestManager;
import com.pelnotra.adincent.utils.ToastUtils;
import com.pelnotra.adincent.view.adapter.WithdrawHistoryAdapter;
import com.pelnotra.adincent.dialog.SingleButtonDialog;

import java.util.ArrayList;
import java.util.List;

public class AdIncentWithdrawHistoryActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private TextView emptyView;

    private WithdrawHistoryAdapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    private ApiRequests api;

    private List<WithdrawHistoryEntity.DataBean.ContentBean> records = new ArrayList<>();

    /**
     * One-based number of the next page to request; it advances only after a successful response
     * with data.
     */
    private int currentPage = 1;
    private int pageSize = 20;
    private boolean isLastPage = false;
    /**
     * Set while a page request is on its way, so scroll loads ask for no page twice.
     */
    private boolean isLoading = false;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels requests tagged with the class name, the same tag loadNextPage passes with each
        // request.
        RequestManager.getInstance().cancelByTag(getLocalClassName());
    }

    private void loadNextPage() {
        // Scroll events can arrive many times while one page is pending; this check turns those
        // extra calls into no-ops.
        if (isLastPage || isLoading) {
            return;
        }
        // Set before the request; both callbacks clear it.
        isLoading = true;
        if (api == null) {
            api = new ApiRequests();
        }
        api.fetchRecordList(currentPage, pageSize, getLocalClassName(), new BaseCallback<WithdrawHistoryEntity>() {

            @Override
            public void onSuccess(WithdrawHistoryEntity entity) {
                isLoading = false;
                if (entity.getData() != null) {
                    int totalPages = entity.getData().getTotalPages();
                    // Example: with totalPages 3, loading page 3 sets isLastPage and later scroll
                    // loads return at once; totalPages 0 or 1 ends paging after the first page.
                    if (currentPage >= totalPages) {
                        isLastPage = true;
                    }
                    if (entity.getData().getContent() != null && entity.getData().getContent().size() > 0) {
                        records.addAll(entity.getData().getContent());
                        adapter.notifyDataSetChanged();

                    } else if (1 == currentPage) {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    // Advances even when the page came back empty.
                    currentPage++;
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // currentPage stays the same on failure, so the next scroll load asks for the same
                // page again.
                isLoading = false;
                ToastUtils.show(getString(R.string.adincent_connection_failed));
            }
        });

    }

    private void initRecyclerView() {

        adapter = new WithdrawHistoryAdapter(this, records);
        recyclerView.setAdapter(adapter);

        layoutManager = new LinearLayoutManager(this);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new ScrollLoadListener() {
            @Override
            public void onLoadMore() {
                loadNextPage();
            }
        });

        adapter.setOnFailClickListener(new WithdrawHistoryAdapter.OnFailClickListener() {
            @Override
            public void onFailClick() {
                SingleButtonDialog dialog = new SingleButtonDialog();
                dialog.setTitle(getString(R.string.adincent_withdraw_state_fail))
                        .setButtonText(getString(R.string.adincent_withdraw_step))
                        .setContent(getString(R.string.adincent_withdraw_fail_reason_tag))
                        .setCloseVisibility(View.GONE);
                dialog.setListener(new SingleButtonDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonClick() {
                        startActivity(new Intent(AdIncentWithdrawHistoryActivity.this, AdincentWXWithdrawStepActivity.class));
                    }
                });
                dialog.show(getSupportFragmentManager(), "OneBtnDialogFragment");
            }
        });

        // The first page is requested after the adapter and scroll listener are in place.
        loadNextPage();
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData() {
        recyclerView = findViewById(R.id.rv_main);
        emptyView = findViewById(R.id.tv_empty_data);
        initRecyclerView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.adincent_activity_withdraw_history;
    }
}
