/*
 * Connects SubscriptionAppHelpActivity's annotated fields to views in its layout and routes
 * close-icon clicks to the activity's onClick. The constructor does all the lookups; unbind
 * reverses them once and refuses a second call.
 */
package core2.maz.com.core2.features.support.uidesign;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.maz.customLayouts.image.MazImageView;

import core2.maz.com.core2.R;

public class SubscriptionAppHelpActivity_ViewBinding implements Unbinder {
  private SubscriptionAppHelpActivity target;

  private View toolBarCloseView;

  public SubscriptionAppHelpActivity_ViewBinding(SubscriptionAppHelpActivity target) {
    // Searching from the window's decor view lets lookups reach any view in the activity's layout.
    this(target, target.getWindow().getDecorView());
  }

  public SubscriptionAppHelpActivity_ViewBinding(final SubscriptionAppHelpActivity target,
      View source) {
    this.target = target;

    View view;
    // The findRequired lookups throw when an id is absent or has the wrong type, naming the field
    // in the message.
    target.toolbarContainer = Utils.findRequiredViewAsType(source, R.id.toolbarContainer, "field 'toolbarContainer'", Toolbar.class);
    view = Utils.findRequiredView(source, R.id.toolBarClose, "field 'toolBarClose' and method 'onClick'");
    target.toolBarClose = Utils.castView(view, R.id.toolBarClose, "field 'toolBarClose'", MazImageView.class);
    // The view is kept so unbind can detach its listener after the target field is nulled.
    toolBarCloseView = view;
    // The debouncing listener drops clicks that arrive too soon after a previous one, so a double
    // tap calls finish only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.tvToolbarTitle = Utils.findRequiredViewAsType(source, R.id.tvToolbarTitle, "field 'tvToolbarTitle'", TextView.class);
    target.tabBarShadowView = Utils.findRequiredView(source, R.id.tabBarShadowView, "field 'tabBarShadowView'");
  }

  @Override
  public void unbind() {
    SubscriptionAppHelpActivity target = this.target;
    // A second unbind finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbarContainer = null;
    target.toolBarClose = null;
    target.tvToolbarTitle = null;
    target.tabBarShadowView = null;

    // Removing the listener stops the close view from keeping the activity reachable through the
    // anonymous listener.
    toolBarCloseView.setOnClickListener(null);
    toolBarCloseView = null;
  }
}
