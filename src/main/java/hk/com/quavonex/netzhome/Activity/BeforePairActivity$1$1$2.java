/*
 * Click handler that starts PairActivity from the activity reached through parent.this$1.this$0,
 * with no extras, whichever view was clicked.
 */
package hk.com.quavonex.netzhome.Activity;

import android.content.Intent;
import android.view.View;

class BeforePairActivity$1$1$2  implements View.OnClickListener {
    final BeforePairActivity$1$1 parent;

    BeforePairActivity$1$1$2(BeforePairActivity$1$1 parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(View v) {
        parent.this$1.this$0.startActivity(new Intent(parent.this$1.this$0, PairActivity.class));
    }
}
