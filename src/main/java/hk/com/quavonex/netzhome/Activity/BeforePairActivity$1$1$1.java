/*
 * Click handler that starts PairActivity2 from the activity reached through parent.this$1.this$0.
 */
package hk.com.quavonex.netzhome.Activity;

import android.content.Intent;
import android.view.View;

import hk.com.quavonex.netzhome.R;

class BeforePairActivity$1$1$1  implements View.OnClickListener {
    final BeforePairActivity$1$1 parent;

    BeforePairActivity$1$1$1(BeforePairActivity$1$1 parent) {
        this.parent = parent;
    }
    @Override
    public void onClick(View v) {
        Intent intent = new Intent(parent.this$1.this$0, PairActivity2.class);
        // IS_SWITCH is set to true only for pair_index_layout4; a click on any other view sends
        // the Intent without that extra.
        if (v.getId() == R.id.pair_index_layout4){
            intent.putExtra("IS_SWITCH", true);
        }
        parent.this$1.this$0.startActivity(intent);
    }
}
