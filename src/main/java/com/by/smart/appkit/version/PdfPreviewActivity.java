/*
 * Shows a PDF, from a local file path passed in the starting intent, inside a PDFView under a
 * titled action bar. onCreate sets the layout, binds mPdfView and reads the path, and the first
 * onResume then loads the file, so the view is bound before any load starts. Load events are
 * logged, and only a whole-file load error reaches the user, as a toast.
 */
package com.by.smart.appkit.version;

import android.os.Bundle;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.by.smart.appkit.R;
import com.by.smart.appkit.configModule.BYConfigModuleBaseActivity;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.utils.MyToastUtils;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;

import java.io.File;

public class PdfPreviewActivity extends BYConfigModuleBaseActivity {

    private static final String TAG = "PdfPreviewActivity";
    @BindView(R.id.pdfView)
    PDFView mPdfView;

    /**
     * Cleared after the first load so that later resumes, such as returning from another screen,
     * do not reload the document.
     */
    private boolean mIsFirst = true;
    private String mFilePath;

    private void initData() {
        // Read once per creation; a recreated activity reads it again and, with mIsFirst back to
        // true, loads the file again.
        mFilePath = getIntent().getStringExtra("filePath");
        ByLog.d(TAG, "initData mFilePath:" + mFilePath);
    }

    private void previewApkFunction() {
        ByLog.d(TAG, "previewApkFunction ");
        File f = new File(mFilePath);

        // Opens at the first page. Page errors are only logged. A load error is logged with its
        // cause and shown to the user.
        mPdfView.setVisibility(View.VISIBLE);
        // The File is only wrapped here; whether it can be read is found out by the load, and
        // failures arrive through onError.
        mPdfView.fromFile(f)
            .defaultPage(0)
            .onPageChange(new OnPageChangeListener() {
                @Override
                public void onPageChanged(int page, int pageCount) {
                    ByLog.d(TAG, "onPageChanged");
                }
            })
            .onLoad(new OnLoadCompleteListener() {
                @Override
                public void loadComplete(int nbPages) {
                    ByLog.d(TAG, "loadComplete");
                }
            })
            .onPageError(new OnPageErrorListener() {
                @Override
                public void onPageError(int page, Throwable t) {
                    ByLog.d(TAG, "onPageError");
                }
            })
            .onError(new OnErrorListener() {
                @Override
                public void onError(Throwable t) {
                    ByLog.d(TAG, "onError: " + t);
                    MyToastUtils.showCustomToast("功能说明文件打开失败", 3, 1);
                }
            })
            .load();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_preview);
        setActionBar(true, true, "功能说明");
        // Binding comes after setContentView so the PDFView exists to be found.
        ButterKnife.bind(this);
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mIsFirst) {
            previewApkFunction();
            mIsFirst = false;
        }
    }
}
