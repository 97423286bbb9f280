/*
 * Builds the query URL for a web page of fonts from device, SIM, installation and language values,
 * and passes it to the base fragment with setUrl during onCreate. When there is no network, the
 * web view and progress bar are hidden and the error layout is shown. The remaining lifecycle
 * overrides only call their super methods.
 */
package com.obleria.zalvovex.fonts.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obleria.zalvovex.fonts.application.FontsApplication;
import com.obleria.zalvovex.fonts.application.DeviceInfos;
import com.obleria.zalvovex.fonts.application.InstallationManager;

public class WebViewAll extends BaseFontFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Query keys are no, lang (taken from language), installationid, mcc, mnc and payversion.
        // Values are appended exactly as returned.
        StringBuilder urlBuilder = new StringBuilder();
        // The application context must be a FontsApplication or the cast throws. The values are
        // not URL-encoded, and a null value is appended as the text "null".
        urlBuilder.append("https://h5.fonts.example/fontapp/publish/indexV2" + "?").append("no=").append(DeviceInfos.getInstance((FontsApplication) getActivity()
                .getApplicationContext()).getImei()).append("&lang=").append(language).append("&installationid=")
                .append(InstallationManager.getInstance(getActivity()).getInstallationId()).append("&mcc=").append(DeviceInfos.getInstance((FontsApplication) getActivity()
                        .getApplicationContext()).getSimMcc()).append("&mnc=").append(DeviceInfos.getInstance((FontsApplication) getActivity()
                        .getApplicationContext()).getSimMnc()).append("&payversion=").append(DeviceInfos.getInstance((FontsApplication) getActivity()
                        .getApplicationContext()).getPayVersion());
        // Setting the URL in onCreate puts it in place before the base view lifecycle methods run.
        setUrl(urlBuilder.toString());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void showNoNetworkView() {
        // Each base view is null-checked, so an unset view is simply skipped.
        if (null != webView) {
            webView.setVisibility(View.GONE);
        }
        if (null != errorLayout) {
            errorLayout.setVisibility(View.VISIBLE);
        }
        if (null != progressBar) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
