/*
 * ViewPager adapter that builds one card per suggested Produto. Each card shows a Glide-loaded
 * image, the description, the EAN, a table price and a discounted or tiered price computed through
 * ProdutoUtils. The prices are written to text views first, and then compared by cutting off their
 * fixed prefixes; stock status may afterwards overwrite the discounted price text. Tapping a card
 * opens DialogAddProduto for that product. The context must be an Activity, because ProdutoUtils
 * is built from it.
 */
package sb.view.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

import sb.R;
import sb.core.foundation.SBApplication;
import sb.custom.JSLEntityLoader;
import sb.model.ItemPedido;
import sb.model.Produto;
import sb.utils.ProdutoUtils;
import sb.view.dialogs.DialogAddProduto;

public class SugestaoProdutosPageAdapter extends PagerAdapter {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private ProdutoUtils produtoUtils;
    private List<Produto> produtos;
    private RequestOptions myOptions;

    private byte loadedPagesCount = 0;

    public SugestaoProdutosPageAdapter(Context context, List<Produto> produtos) {
        mContext = context;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.produtos = produtos;
        this.produtoUtils = new ProdutoUtils((Activity) context);

        // The memory cache stays on while disk caching is off, so an image not held in memory is
        // fetched again.
        myOptions = new RequestOptions()
                .skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.NONE);
    }

    @Override
    public int getCount() {
        return produtos.size();
    }
    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = mLayoutInflater.inflate(R.layout.sugestao_produtos_page_item, container, false);

        ImageView imageView =  itemView.findViewById(R.id.image);
        TextView titulo = itemView.findViewById(R.id.titulo);
        TextView codigo = itemView.findViewById(R.id.codigo);
        TextView precoBase = itemView.findViewById(R.id.preco_base);
        TextView precoDesconto = itemView.findViewById(R.id.valor_Desconto);

        String url = produtos.get(position).getUrlImagem();
        // An empty URL is swapped for a fixed placeholder address, and the autenticarFtp result
        // supplies the request headers.
        Glide.with(mContext).load(new GlideUrl(url.equals("") ? "http://erro.erro" : url,
                ((JSLEntityLoader) SBApplication.getIocContainer().get("entityLoader")).autenticarFtp())).apply(myOptions).into(imageView);

        titulo.setText(produtos.get(position).getDescricao());
        codigo.setText(String.format("EAN: %s", produtos.get(position).getCodigo_barras()));
        // This text starts with the seven-character prefix "De: R$ ", which the comparison below
        // removes.
        precoBase.setText(String.format("De: R$ %s", produtoUtils.atualizarPrecosDeTabelaSem(produtos.get(position).getCodigo())));

        // A product with no agrupamento gets the plain table price. A grouped product gets a
        // temporary item with quantity 0, whose tiered price ProdutoUtils writes into
        // precoDesconto.
        if(produtos.get(position).getAgrupamento().equals("")){
            precoDesconto.setText(String.format("Por: R$ %s", produtoUtils.atualizarPrecosDeTabela(produtos.get(position))));
        }else{
            ItemPedido itemPedidoTEMP = new ItemPedido();
            itemPedidoTEMP.setAgrupamento(produtos.get(position).getAgrupamento());
            itemPedidoTEMP.setQuantidade(0);
            itemPedidoTEMP.setCodigo(produtos.get(position).getCodigo());
            produtoUtils.calcularTotalItemPedidoEscalonadoEAtualizarView(itemPedidoTEMP, null, precoDesconto);
        }
        
        // When the product already has an order item, the price text is computed again from that
        // item and overwrites what was written above.
        if(produtoUtils.getItemPedido(produtos.get(position).getCodigo()) != null) {
            produtoUtils.calcularTotalItemPedidoEscalonadoEAtualizarView(produtoUtils.getItemPedido(produtos.get(position).getCodigo()), null, precoDesconto);
        }

        // substring(7) removes "De: R$ " and substring(8) removes "Por: R$ ", so "De: R$ 10,00"
        // and "Por: R$ 10,00" compare equal. Then the base price is hidden and the label changes.
        // The discounted text must be at least eight characters long, or substring throws.
        if((precoBase.getText().toString().substring(7)).equals((precoDesconto.getText().toString().substring(8)))) {
            precoBase.setVisibility(View.GONE);
            precoDesconto.setText(precoDesconto.getText().toString().replace("Por:", "Preço: "));
        }
        // Stock is compared as the string "0". An out-of-stock product shows its previsaoEstoque
        // in red in place of any price, replacing the relabelled text as well.
        if(produtos.get(position).getEstoque().equals("0")) {
            precoDesconto.setText(produtos.get(position).getPrevisaoEstoque());
            precoDesconto.setTextColor(Color.RED);
        } else {
            precoDesconto.setTextColor(Color.parseColor("#1b5e20"));
        }

        container.addView(itemView);
        // Holds the last page built, plus one, stored as a byte; position 127 wraps to -128.
        loadedPagesCount = (byte) (position + 1);


        // Each tap creates a new DialogAddProduto for the product at this page's captured
        // position.
        itemView.setOnClickListener(view -> {
            DialogAddProduto dialogAddProduto = new DialogAddProduto();
            dialogAddProduto.create(mContext, produtos.get(position));
        });

        return itemView;
    }
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast requires the root view of sugestao_produtos_page_item to be a CardView.
        container.removeView((CardView) object);
    }

    public byte getLoadedPagesCount() {
        return loadedPagesCount;
    }
}
