/*
 * Spinner adapter for CardSpinnerItem that shows each item's number in text1 and its bandeira
 * image. It uses the same small layout for the closed spinner and the drop-down rows. The first
 * two positions never show an image. getDropDownView repeats getView's binding and also logs how
 * long each call took.
 */
package sb.view.adapters;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import sb.R;
import sb.modelo.CardSpinnerItem;

public class CardSpinnerAdapter extends ArrayAdapter<CardSpinnerItem> {
    private LayoutInflater inflater;

    public CardSpinnerAdapter(Context context, int resource, int textViewResourceId, List<CardSpinnerItem> objects) {
        super(context, resource, textViewResourceId, objects);
        // The context must be an Activity, or this cast throws ClassCastException.
        inflater = ((Activity) context).getLayoutInflater();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled row is reused when the spinner supplies one. Inflation happens only for new
        // rows, with attachToRoot false because the parent adds the row itself.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.card_spinner_item_small, parent, false);
        }

        CardSpinnerItem item = getItem(position);
        // A null item leaves whatever a recycled row already showed.
        if (item != null) {
            TextView textView = convertView.findViewById(R.id.text1);
            ImageView imageView = convertView.findViewById(R.id.bandeira);

            textView.setText(item.getNumero());

            // Positions 0 and 1 hide the image with GONE, so the text takes that space. Every
            // other position must set VISIBLE again, because a recycled row may come from position
            // 0 or 1.
            if (position == 0 || position == 1) {
                imageView.setVisibility(View.GONE);
            } else {
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(item.getBandeira());
            }
        }

        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Timing starts before inflation, so the measured value includes inflation when no
        // recycled row is given.
        long start = System.nanoTime();

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.card_spinner_item_small, parent, false);
        }

        CardSpinnerItem item = getItem(position);
        if (item != null) {
            TextView textView = convertView.findViewById(R.id.text1);
            ImageView imageView = convertView.findViewById(R.id.bandeira);

            textView.setText(item.getNumero());

            // Same rule as in getView: positions 0 and 1 have no image, and every other position
            // restores visibility on the reused row.
            if (position == 0 || position == 1) {
                imageView.setVisibility(View.GONE);
            } else {
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(item.getBandeira());
            }
        }
        long end = System.nanoTime();
        // Nanoseconds from method entry to the end of binding. It is written to the debug log on
        // every drop-down row bind.
        long MethodeDuration = end - start;
        Log.d("## cardspinneradapter", "getView() = " + MethodeDuration);

        return convertView;
    }
}
