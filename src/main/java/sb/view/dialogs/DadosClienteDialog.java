/*
 * AlertDialog that shows a view supplied by the caller. Its btnnao button hides the dialog and its
 * btnsim button runs a listener supplied by the caller. setCustomContentView and btnSIM must both
 * be called before the dialog is first shown, because onCreate reads them only once.
 */
package sb.view.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import sb.R;

public class DadosClienteDialog extends AlertDialog {

    private View contentView;

    private View.OnClickListener onClickListener;

    public DadosClienteDialog(Context context) {
        super(context);

    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(contentView);

        Button nao = (Button) findViewById(R.id.btnnao);
        Button sim = (Button) findViewById(R.id.btnsim);

        // hide keeps the dialog instance alive, so it can be shown again without being rebuilt.
        if (nao != null) nao.setOnClickListener( v -> hide() );

        if (sim != null) sim.setOnClickListener(onClickListener);

    }

    public void setCustomContentView (View contentView) { this.contentView = contentView; }

    public void btnSIM(View.OnClickListener onClickListener) { this.onClickListener = onClickListener; }

}
