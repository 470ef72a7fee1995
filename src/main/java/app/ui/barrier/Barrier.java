package app.ui.barrier;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;

/**
 * Hidden helper view that resolves its barrier type against the layout direction
 * and hands it to a solver {@link androidx.constraintlayout.solver.widgets.Barrier}.
 */
public class Barrier extends androidx.constraintlayout.widget.ConstraintHelper {

  private int type;
  private int resolvedType;
  private androidx.constraintlayout.solver.widgets.Barrier helper;


  public Barrier(Context context) {
    super(context);
    // The view starts out GONE. Calling super bypasses any override of setVisibility.
    super.setVisibility(GONE);
  }


  @Override
  protected void init(AttributeSet attributeSet) {
    super.init(attributeSet);
    // Created before the attributes are read, because setType and setAllowsGoneWidget both write
    // into it.
    helper = new androidx.constraintlayout.solver.widgets.Barrier();
    if (attributeSet != null) {
      TypedArray array = getContext().obtainStyledAttributes(attributeSet, BarrierAttrs.allIds);
      int count = array.getIndexCount();
      for (int i = 0; i < count; i++) {
        int attr = array.getIndex(i);
        if (attr == BarrierAttrs.ALL_IDS_TYPE) {
          setType(array.getInt(attr, 0));
        } else if (attr == BarrierAttrs.ALL_IDS_ALLOWS_GONE_WIDGETS) {
          helper.setAllowsGoneWidget(array.getBoolean(attr, true));
        }
      }
      array.recycle();
    }
    // Handed on only after the attributes are applied. With a null attribute set the helper keeps
    // its defaults and type stays 0.
    mHelperWidget = helper;
    validateParams();
  }

  /**
   * @return the barrier type
   */
  public int getType() {
    return type;
  }

  /**
   * Passes whether gone widgets are allowed on to the helper.
   */
  public void setAllowsGoneWidget(boolean allowsGoneWidget) {
    // helper is only assigned in init, so this must not be called before init has run.
    helper.setAllowsGoneWidget(allowsGoneWidget);
  }

  /**
   * Sets the barrier type. Types 5 and 6 are resolved to 0 or 1 depending on the
   * layout direction; other types are passed on unchanged.
   */
  public void setType(int type) {
    this.type = type;
    this.resolvedType = type;
    // getLayoutDirection needs API 17, so older devices always resolve as left-to-right.
    if (Build.VERSION.SDK_INT < 17) {
      if (this.type == 5) {
        this.resolvedType = 0;
      } else if (this.type == 6) {
        this.resolvedType = 1;
      }
    } else {
      // 1 is the right-to-left direction. Under RTL, type 5 becomes 1 and 6 becomes 0; under LTR
      // the mapping is the reverse.
      boolean isRtl = (1 == getResources().getConfiguration().getLayoutDirection());
      if (isRtl) {
        if (this.type == 5) {
          this.resolvedType = 1;
        } else if (this.type == 6) {
          this.resolvedType = 0;
        }
      } else {
        if (this.type == 5) {
          this.resolvedType = 0;
        } else if (this.type == 6) {
          this.resolvedType = 1;
        }
      }
    }
    helper.setBarrierType(resolvedType);
  }
}
