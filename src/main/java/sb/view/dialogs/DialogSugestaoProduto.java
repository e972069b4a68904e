/*
 * Shows product suggestions as a self-closing panel inside the activity's static_space container.
 * create only stores the context, product code and suggestion type. start then replaces any panel
 * still open, inflates a new one, loads the matching Produto rows and binds them to a paged view.
 * The close is scheduled on a main-looper Handler. Dragging the pages postpones that close, and
 * close cancels the pending timer and removes the panel.
 */
package sb.view.dialogs;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import sb.R;
import sb.model.Produto;
import sb.view.adapters.SugestaoProdutosPageAdapter;

/**
 *  Exibe as sugestões de produtos num painel temporário que se fecha sozinho.
 **/
public class DialogSugestaoProduto  {

    private Context context;
    private String produtoCodigo;
    private String tipoSugestao;
    /**
     * Bound to the main looper so the scheduled close runs on the UI thread, where the views live.
     */
    private Handler handler ;
    private Runnable runnable;
    private FrameLayout flContainer ;
    private View content;


    public DialogSugestaoProduto() {
        handler = new Handler(Looper.getMainLooper());
    }

    public void create(Context context, String codigoProduto, String tipoSugestao){
        this.context = context;
        this.produtoCodigo = codigoProduto;
        this.tipoSugestao = tipoSugestao;
    }

    /**
     * Returns false without showing anything unless create supplied both a product code and a
     * suggestion type. The context must be an Activity, because the container is looked up with
     * Activity.findViewById.
     */
    public boolean start() {
        if (this.produtoCodigo != null && this.tipoSugestao != null) {
            flContainer = ((Activity)this.context).findViewById(R.id.static_space);
            // A panel from an earlier start is removed first, so only one is shown at a time.
            if (this.content != null) {
                this.close();
            }
            this.content = LayoutInflater.from(this.context).inflate(R.layout.dialog_bottom_sheet, this.flContainer, false);
            flContainer.addView(content);
            initRunnable();
            // Suggestions are rows of type sugestao whose codigoSugestao and tipoSugestao match
            // the stored values.
            List<Produto> sugestoes = Produto.list("tipo = ? and codigoSugestao = ? and tipoSugestao = ?", new Object[]{"sugestao", this.produtoCodigo, this.tipoSugestao});
            makeViewPager(sugestoes);
            return true;
        }
        return false;

    }

    public void close() {
        // Does nothing until start has looked up the container.
        if (this.flContainer != null) {
            this.handler.removeCallbacks(this.runnable);
            this.flContainer.removeView(this.content);
            this.content = null;
        }
    }

    private List<Produto> makeProductList(List<String> codigosProduto){
        List<Produto> produtoList = new ArrayList<>();
        for(String item: codigosProduto){
            produtoList.add(Produto.get("codigo = ?", item));
        }
        return produtoList;
    }

    private void makeViewPager(final List<Produto> produtoList){
        if(this.content != null) {
            ViewPager viewPager = this.content.findViewById(R.id.view_pager);
            TabLayout tabLayout = this.content.findViewById(R.id.tabDots);
            Context context = this.context;
            SugestaoProdutosPageAdapter adapter = new SugestaoProdutosPageAdapter(context, produtoList);
            viewPager.setAdapter(adapter);
            tabLayout.setupWithViewPager(viewPager, true);

            viewPager.setOnGenericMotionListener( (v, event)-> false );

            // Returning false leaves the touch to the ViewPager, so swiping still works. Each move
            // cancels the close and, 4000 ms later, schedules it 5000 ms out, so the panel stays
            // about 9 s after the last drag.
            viewPager.setOnTouchListener((v, event) -> {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    handler.removeCallbacks(runnable);
                    Log.d("## handler", "ontouth - removeCallBacks");

                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        handler.removeCallbacks(runnable);
                        Log.d("## handler", "onTouth - removeCallBacks");
                        handler.postDelayed(runnable, 2000 * 2 + 1000);
                        Log.d("## handler", "onTouth - postDelayed");
                    }, 2000 * 2);
                }

                return false;
            });
            handler.removeCallbacks(runnable);
            // First auto-close: 2000 * 2 + 1000 = 5000 ms after the pages are bound.
            handler.postDelayed(runnable, 2000 * 2 + 1000);
        }

    }

    private void initRunnable(){
        this.runnable = this::close;
    }
}
