/*
 * RecyclerView adapter that lists Representante codes and names, with one row marked as selected.
 * A tap stores the row's adapter position in the static selected field and then reports it to the
 * static click listener. onBindViewHolder sets the container's selected state to match. A new
 * selection is drawn only after selectedItem is called, which rebinds every row.
 */
package sb.view.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import sb.R;
import sb.modelo.Representante;

public class SelecionarRepresentanteAdapter extends RecyclerView.Adapter<SelecionarRepresentanteAdapter.ViewHolder> {

    /**
     * The adapter keeps the caller's list itself, so later changes to that list need a notify call
     * before they show.
     */
    private List<Representante> lista;
    private Context context;
    /**
     * Static, so the selection is shared across every instance; each new adapter resets it to 0.
     */
    private static int selected = 0;


    public SelecionarRepresentanteAdapter(Context contxt, List<Representante> representante) {
        this.context = contxt;
        this.lista = representante;
        selected = 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.representante_list_item, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.codigo.setText(lista.get(position).getCodigo());
        holder.nome.setText(lista.get(position).getNome());
        // Both branches are needed because holders are recycled and may still carry an earlier
        // selected state.
        if(selected == position) {
            holder.mBackground.setSelected(true);
        } else {
            holder.mBackground.setSelected(false);
        }
    }

    @Override
    public int getItemCount() {
        return lista.size();
    }
    public int getSelected(){
        return selected;
    }
    /**
     * Rebinds all rows so that only the row at selected is shown as selected; call it after a tap
     * to refresh the highlight.
     */
    public void selectedItem() {
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView codigo, nome;
        ConstraintLayout mBackground;

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            codigo = itemView.findViewById(R.id.codigo);
            nome = itemView.findViewById(R.id.nome);
            mBackground = itemView.findViewById(R.id.container);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition returns NO_POSITION (-1) while a layout is pending; then no row
            // matches on the next bind.
            selected = getAdapterPosition();
            // sClickListener must be set through setOnItemClickListener before any tap, or this
            // call throws NullPointerException.
            sClickListener.onItemClickListener(getAdapterPosition(), v);
        }
    }

    public void setOnItemClickListener(SingleClickListener clickListener) {
        sClickListener = clickListener;
    }

    /**
     * Static like selected, so the last listener set on any instance receives taps from every
     * instance's rows.
     */
    private static SingleClickListener sClickListener;

    public interface SingleClickListener {
        void onItemClickListener(int position, View v);
    }

}
