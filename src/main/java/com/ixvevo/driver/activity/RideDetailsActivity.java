package com.ixvevo.driver.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.ixvevo.driver.R;
import com.ixvevo.driver.custom.CircleImageView;
import com.ixvevo.driver.custom.CustomTextView;
import com.ixvevo.driver.helper.LoadImage;

public class RideDetailsActivity extends AppCompatActivity {

    private CustomTextView tripCostTv, sourceTime, destTime, baseFareTv, taxTv, finalAmtTv, payTypeTv;
    private CustomTextView pickAddTv, dropAddTv;
    private CustomTextView driverNameTv, crnTv, tvDistance, tvTime;

    private CustomTextView mTxtDriverCommission, mTxtCompanyCommission, mTxtAmtPaidByWallet, mTxtAmtPaidByCash,
            mTxtCashAmtLebel, mTxtWalletAmtLebel;

    private CustomTextView mTxtDriverContactNo;

    private CircleImageView driverImg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ride_details);

        // The order matters: the fields must be bound before initToolbar and setData use them.
        findViews();
        initToolbar();
        setData();
    }

    private void findViews() {
        tripCostTv = (CustomTextView) findViewById(R.id.tripCostTv);
        tvDistance = (CustomTextView) findViewById(R.id.tv_distance);
        tvTime = (CustomTextView) findViewById(R.id.tv_time);
        sourceTime = (CustomTextView) findViewById(R.id.source_time);

        pickAddTv = (CustomTextView) findViewById(R.id.pickAddTv);

        destTime = (CustomTextView) findViewById(R.id.dest_time);

        dropAddTv = (CustomTextView) findViewById(R.id.dropAddTv);
        baseFareTv = (CustomTextView) findViewById(R.id.baseFareTv);
        taxTv = (CustomTextView) findViewById(R.id.taxTv);
        finalAmtTv = (CustomTextView) findViewById(R.id.finalAmtTv);
        payTypeTv = (CustomTextView) findViewById(R.id.payTypeTv);
        driverImg = (CircleImageView) findViewById(R.id.driverImgIv);
        driverNameTv = (CustomTextView) findViewById(R.id.tv_name);
        crnTv = (CustomTextView) findViewById(R.id.tv_crn);
        mTxtDriverCommission = (CustomTextView) findViewById(R.id.txt_driver_commission);
        mTxtCompanyCommission = (CustomTextView) findViewById(R.id.txt_company_commission);
        mTxtAmtPaidByWallet = (CustomTextView) findViewById(R.id.txt_wallet_amt_paid);
        mTxtAmtPaidByCash = (CustomTextView) findViewById(R.id.txt_cash_amt_paid);
        mTxtCashAmtLebel = (CustomTextView) findViewById(R.id.txt_cash_amt_lebel);
        mTxtWalletAmtLebel = (CustomTextView) findViewById(R.id.txt_wallet_amt_lebel);
        mTxtDriverContactNo = (CustomTextView) findViewById(R.id.tv_mb);
    }

    private void setData() {
        // Every value is read by key from the launching intent's extras; a key that is missing but
        // concatenated shows as the text "null", e.g. "CRN null".
        Bundle bundle = getIntent().getExtras();
        driverNameTv.setText(bundle.getString("NAME"));
        LoadImage.imageLoaderCached(driverImg, bundle.getString("IMAGE"), R.drawable.user_img_dummy);
        crnTv.setText("CRN " + bundle.getString("CRN"));
        tvDistance.setText(bundle.getString("TOTAL_DIS") + " KM");
        tvTime.setText(bundle.getString("TOTAL_TIME") + " Min");
        dropAddTv.setText(bundle.getString("DROP_ADD"));
        pickAddTv.setText(bundle.getString("PICK_ADD"));
        baseFareTv.setText("\u20b9" + bundle.getString("BASE_FARE"));
        taxTv.setText("\u20b9" + bundle.getString("TAX"));
        tripCostTv.setText("\u20b9" + bundle.getString("TOTAL_AMT"));
        finalAmtTv.setText("\u20b9" + bundle.getString("TOTAL_AMT"));
        // The start time can arrive as the literal string "null"; in that case the view keeps its
        // layout text instead of showing "null".
        if (!bundle.getString("RIDE_STARTED_TIME").equals("null")) {
            sourceTime.setText(bundle.getString("RIDE_STARTED_TIME"));
        }
        destTime.setText(bundle.getString("DROP_TIME"));
        mTxtDriverCommission.setText("\u20b9" + bundle.getString("DRIVER_COMMISSION"));
        // This key contains a space, unlike the other keys, so the sender must use exactly
        // "COMPANY COMMISSION".
        mTxtCompanyCommission.setText("\u20b9" + bundle.getString("COMPANY COMMISSION"));
        // Only the exact string "0" counts as no wallet payment: the pay type reads "Cash" and
        // only the cash amount and label are shown. Any other text, such as "0.00", takes the
        // wallet branch and shows PAY_TYPE and the wallet amount.
        if (bundle.getString("AMT_PAID_BY_WALLET").equals("0")) {
            payTypeTv.setText("Cash");
            mTxtAmtPaidByCash.setVisibility(View.VISIBLE);
            mTxtCashAmtLebel.setVisibility(View.VISIBLE);
            mTxtAmtPaidByWallet.setVisibility(View.GONE);
            mTxtWalletAmtLebel.setVisibility(View.GONE);
            mTxtAmtPaidByCash.setText("\u20b9" + bundle.getString("AMT_PAID_BY_CASH"));
        } else if (!bundle.getString("AMT_PAID_BY_WALLET").equals("0")) {
            payTypeTv.setText(bundle.getString("PAY_TYPE"));
            mTxtAmtPaidByCash.setVisibility(View.GONE);
            mTxtCashAmtLebel.setVisibility(View.GONE);
            mTxtAmtPaidByWallet.setVisibility(View.VISIBLE);
            mTxtAmtPaidByWallet.setText("\u20b9" + bundle.getString("AMT_PAID_BY_WALLET"));
            mTxtWalletAmtLebel.setVisibility(View.VISIBLE);
        }


    }

    private void initToolbar() {
        // The title is written straight into the layout's tvTitle view, and the up arrow is
        // handled by onSupportNavigateUp as a back press.
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        CustomTextView tvTitle = (CustomTextView) findViewById(R.id.tvTitle);
        tvTitle.setText("Ride Details");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
