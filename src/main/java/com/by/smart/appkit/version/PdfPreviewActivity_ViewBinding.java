/*
 * Binds the PDFView field of PdfPreviewActivity by resource id and clears it on unbind. A missing
 * or wrongly typed view throws IllegalStateException, and unbinding twice throws.
 */
package com.by.smart.appkit.version;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.by.smart.appkit.R;
import com.github.barteksc.pdfviewer.PDFView;

public class PdfPreviewActivity_ViewBinding implements Unbinder {
  private PdfPreviewActivity target;

  @UiThread
  public PdfPreviewActivity_ViewBinding(PdfPreviewActivity target) {
    // Searches the whole window, so setContentView must come first.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PdfPreviewActivity_ViewBinding(PdfPreviewActivity target, View source) {
    this.target = target;

    target.mPdfView = Utils.findRequiredViewAsType(source, R.id.pdfView, "field 'mPdfView'", PDFView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PdfPreviewActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPdfView = null;
  }
}
