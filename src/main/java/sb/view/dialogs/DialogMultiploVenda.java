/*
 * Shows a modal choice that snaps a typed sale quantity to a multiple of the product's sales
 * multiple, offering the nearest multiple below and the nearest one above, both capped by stock.
 * create reads the current number from the quantity field and computes both options through
 * getAmountMultiple. Whichever button is tapped writes its value back into that field and closes
 * the dialog. The dismiss listener is read when create runs, so setOnDismiss must be called first
 * for it to take effect.
 */
package sb.view.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import sb.R;

/**
 * Este Dialog vai definir o valor multiplo para que não seja possivel fazer
 * uma compra não multipla.
 **/
public class DialogMultiploVenda {

    private enum MultipleSaleType {
        PREVIOUS,
        NEXT
    }

    private android.content.DialogInterface.OnDismissListener onDismissListener ;

    public void create(Context _context, final EditText amountView, int multiple, int stock){
        final Dialog dialog = new Dialog( _context, R.style.MaterialDialog);
        dialog.setCancelable( false );
        View contentview = View.inflate(_context, R.layout.dialog_multiplo_venda, null);
        Button multiploAnterio = (Button)contentview.findViewById(R.id.multiplo_anterior);
        Button proximoMultiplo = (Button)contentview.findViewById(R.id.proximo_multplo);
        TextView titulo = (TextView)contentview.findViewById(R.id.txt_titulo);
        // Both buttons share this listener: the button's own label, already a computed multiple,
        // becomes the quantity text.
        View.OnClickListener btnSetamount = v -> {
            amountView.setText(((Button)v).getText());
            dialog.dismiss();
        };

        multiploAnterio.setOnClickListener(btnSetamount);
        proximoMultiplo.setOnClickListener(btnSetamount);
        titulo.setText(
            String.format(_context.getString(R.string.alert_quantidade_multiplo),String.valueOf(multiple))
        );
        proximoMultiplo.setText(
            getAmountMultiple(MultipleSaleType.NEXT,
                    convertToInteger(amountView.getText()),
                    multiple,
                    stock)
        );
        multiploAnterio.setText(
                getAmountMultiple(MultipleSaleType.PREVIOUS,
                        convertToInteger(amountView.getText()),
                        multiple,
                        stock)
        );


        // The title feature is requested before setContentView below, which is the order Android
        // requires for window features.
        if (dialog.getWindow() != null) {
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        dialog.setContentView( contentview );
        dialog.setOnDismissListener(onDismissListener);
        dialog.show();
    }



    public void setOnDismiss(android.content.DialogInterface.OnDismissListener onDismissListener){
        this.onDismissListener = onDismissListener;
    }



    private int convertToInteger(CharSequence data){
        // Integer.parseInt throws NumberFormatException on text that is not a whole number,
        // including empty text; only null becomes 0.
        return data != null ? Integer.parseInt(data.toString()) : 0;
    }

    /**
     * Example with multiple 6 and stock 20: amount 7 gives NEXT 12 and PREVIOUS 6. Amount 23 is
     * clamped to 20; NEXT climbs to 24, exceeds stock and drops back to 18, and PREVIOUS stops at
     * 18.
     */
    private String getAmountMultiple(MultipleSaleType type, int amount, int multiple, int productStock){
        int multiple_amount = amount;
        if(multiple_amount > productStock){ //o valor inserido pelo usuario for maior que o estoque selecionamos o ultimo item do estoque
            multiple_amount = productStock;
        }
        while(multiple_amount % multiple != 0){ //ir calculando para ver o valor que eh multiplo
            if(type == MultipleSaleType.PREVIOUS){
                multiple_amount--;
            }else{
                multiple_amount++;
            }
        }
        if(multiple_amount > productStock){ // o proximo multiplo passou do estoque, usamos o multiplo anterior
            multiple_amount -= multiple;
        }
        // A negative typed amount or stock can leave the result below zero, so it is floored at 0.
        if(multiple_amount < 0){
            multiple_amount = 0;
        }
        return String.valueOf(multiple_amount);
    }
}
