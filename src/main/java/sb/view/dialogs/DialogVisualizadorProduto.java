/*
 * Opens a product image viewer after filtering the given image URLs down to those the image server
 * confirms. The checks run off the UI thread through Async: each URL gets an authenticated HEAD
 * request and is kept only on HTTP 200. Back on the UI thread, the surviving list, or the first
 * original URL if none survived, goes to criarVisualizador. That method builds a dialog with a
 * swipeable pager, a dot indicator and left and right arrows whose visibility tracks the current
 * page, and sizes it to 90% of the screen width.
 */
package sb.view.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;

import sb.R;
import sb.core.util.JSLAsyncRunnable;
import sb.core.util.JSLProgressDialog;
import sb.custom.SwipableViewPager;
import sb.model.AppContext;
import sb.utils.Async;
import sb.view.adapters.VisualizadorImagensAdapter;
import sb.view.adapters.VisualizadorLayerImagensAdapter;

public class DialogVisualizadorProduto {

    private Activity activity;

    public DialogVisualizadorProduto(Activity _activity) {
        this.activity = _activity;
    }

    /**
     * Shortcut for the normal image adapter; the three-argument form picks the layered banner
     * adapter when ofertaBanner is true.
     */
    public void create(String _nomeProduto, String[] imagens) {
        this.create(_nomeProduto, imagens, false);
    }

    public void create(String _nomeProduto, String[] imagens, boolean ofertaBanner) {
        testImagesAndUpdateList(imagens, _nomeProduto, ofertaBanner);
    }

    private void testImagesAndUpdateList(String[] list, final String _nomeProduto, final boolean ofertaBanner) {
        // imageList holds the input order, and newImageList holds the URLs that answered 200, in
        // that same order.
        final ArrayList<String> imageList = new ArrayList<>();
        final ArrayList<String> newImageList = new ArrayList<>();

        Collections.addAll(imageList, list);
        // Read once on the calling thread, then used by the background loop for the image-server
        // credentials.
        final AppContext appContext = AppContext.getFirst();

        Async async = new Async(this.activity);
        async.run(new JSLAsyncRunnable() {
            @Override
            public void onBackground(JSLProgressDialog progres) throws Exception {
                for(String item: imageList){
                    HttpURLConnection con = null;
                    // A failed connection, a bad URL or any other exception just drops that URL,
                    // and the connection is closed if one was opened.
                    try {
                        con = (HttpURLConnection) new URL( item ).openConnection();
                        // HEAD asks only for the status, so the images are checked without
                        // downloading their bodies.
                        con.setRequestMethod("HEAD");
                        con.setRequestProperty("Authorization", getB64Auth(appContext.getImgMctSrvUser(), appContext.getImgMctSrvPass())); //credenciais em Base64 para acesso ao repositorio de imagens
                        if(con.getResponseCode() == HttpURLConnection.HTTP_OK) newImageList.add(item);
                        con.disconnect();
                    } catch ( Exception e ) {
                        if(con != null) con.disconnect();
                    }
                }
            }
            @Override
            public void onUiThread(Exception e) {
                // Falls back to the first original URL so the viewer still has one page when the
                // input had at least one.
                if(newImageList.size() == 0) newImageList.add(imageList.get(0));
                criarVisualizador(newImageList, _nomeProduto, ofertaBanner);
            }
        });
    }

    private void criarVisualizador(final ArrayList<String> imageList, String _nomeProduto, boolean ofertaBanner){
        Dialog dialogDetalheProduto = new Dialog(activity);

        if(dialogDetalheProduto.getWindow() != null) {
            dialogDetalheProduto.getWindow().requestFeature(android.view.Window.FEATURE_NO_TITLE);
        }

        View dialogContent = View.inflate(activity, R.layout.dialog_imagem_produtos, null);
        ImageButton leftNav = dialogContent.findViewById(R.id.left_nav);
        ImageButton rigthNav = dialogContent.findViewById(R.id.right_nav);
        Button button = dialogContent.findViewById(R.id.id_btn_fechar);
        TextView textView = dialogContent.findViewById(R.id.id_txt_titulo);

        textView.setText(_nomeProduto);

        final SwipableViewPager viewPager = dialogContent.findViewById(R.id.viwer_page);
        final SmartTabLayout indicator = dialogContent.findViewById(R.id.indicator);

        /* swipe habilitado somente quando houver mais de uma imagem **/
        viewPager.setEnableSwipe(true);
        // With a single image the indicator and arrows are hidden and swiping is turned off,
        // overriding the enabled default set just before.
        if (imageList.size() == 1){
            indicator.setVisibility(View.GONE);
            leftNav.setVisibility(View.GONE);
            rigthNav.setVisibility(View.GONE);
            viewPager.setEnableSwipe(false);
        }

        // Both adapters receive the same list; ofertaBanner only chooses which adapter class
        // renders the pages.
        if (ofertaBanner) {
            VisualizadorLayerImagensAdapter adapter = new VisualizadorLayerImagensAdapter(activity, imageList);
            viewPager.setAdapter(adapter);
            indicator.setViewPager(viewPager);
        } else {
            VisualizadorImagensAdapter adapter = new VisualizadorImagensAdapter(activity, imageList);
            viewPager.setAdapter(adapter);
            indicator.setViewPager(viewPager);
        }

        //esconder por default o botao
        leftNav.setVisibility(View.GONE);

        // Example with 3 pages: at index 1 the left arrow hides and the pager moves to 0, while
        // from index 2 it stays visible and the pager moves to 1.
        leftNav.setOnClickListener( v-> {
            rigthNav.setVisibility(View.VISIBLE); //em qualquer indice ele sera visivel, somente a ultima pagina o muda pro gone
            if(viewPager.getCurrentItem() == 1){ //se estiver no seu segundo indice vamos esconder o botao da esquerda
                leftNav.setVisibility(View.GONE);
                viewPager.setCurrentItem(viewPager.getCurrentItem()-1,true);
            }else {
                leftNav.setVisibility(View.VISIBLE); //nesta viewPager sempre estara visivel menos quando estiver no primeiro indice
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
            }
        });

        // Example with 3 pages: at index 1, 3 == 1 + 2, so the right arrow hides as the pager
        // moves to the last page 2; at index 0 it stays and the pager moves to 1.
        rigthNav.setOnClickListener(v -> {
            leftNav.setVisibility(View.VISIBLE); //em qualquer indice ele sera visivel
            if(viewPager.getAdapter() !=null && viewPager.getAdapter().getCount() == ( viewPager.getCurrentItem()+2 )){ //esconder o botao da direita ao chegar na penultima pagina
                rigthNav.setVisibility(View.GONE);
                viewPager.setCurrentItem(viewPager.getCurrentItem()+1, true);
            }else{
                rigthNav.setVisibility(View.VISIBLE);
                viewPager.setCurrentItem(viewPager.getCurrentItem()+1, true);
            }
        });

        // Only multi-page viewers listen for page changes, which also update the arrows after
        // swipes that bypass the arrow handlers.
        if(imageList.size() > 1) {
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }

                @Override
                public void onPageSelected(int index) {
                    if (viewPager.getAdapter() != null && index == (viewPager.getAdapter().getCount() - 1)) { //se iguala com o ultimo indice esconder o botao da direita
                        rigthNav.setVisibility(View.GONE);
                        leftNav.setVisibility(View.VISIBLE);
                    } else if (index == 0) { //se iguala ao primeiro indice esconder o botao da esquerda
                        rigthNav.setVisibility(View.VISIBLE);
                        leftNav.setVisibility(View.GONE);
                    } else {
                        rigthNav.setVisibility(View.VISIBLE);
                        leftNav.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int i) {
                }
            });
        }
        button.setOnClickListener( view -> dialogDetalheProduto.dismiss() );

        dialogDetalheProduto.setContentView( dialogContent );
        LinearLayout container = dialogContent.findViewById(R.id.dialog);
        // The container's params are cast to FrameLayout.LayoutParams, so the view holding
        // R.id.dialog in the layout must be a FrameLayout.
        FrameLayout.LayoutParams paramsLcl = (FrameLayout.LayoutParams)container.getLayoutParams();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Example: on a 1080-pixel-wide display the card is (int)(1080 * 0.9) = 972 pixels wide,
        // with its height wrapping its content.
        int widthLcl = (int)(displayMetrics.widthPixels * 0.9f);
        int heightLcl = LayoutParams.WRAP_CONTENT;
        paramsLcl.width = widthLcl;
        paramsLcl.height = heightLcl;
        paramsLcl.gravity = Gravity.CENTER;

        dialogDetalheProduto.show();
        container.setLayoutParams(paramsLcl);

        if(dialogDetalheProduto.getWindow() != null)
            dialogDetalheProduto.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /** Monta o cabeçalho de autenticação Basic para o servidor de imagens
     *  formato: "Basic " + Base64(login:senha).
     **/
    private static String getB64Auth(String login, String pass) {
        // Base64.NO_WRAP keeps the encoded credentials on one line, since a line break inside the
        // header value would split the Authorization header; getBytes uses the platform default
        // charset.
        String source=login+":"+pass;
        String ret="Basic "+ Base64.encodeToString(source.getBytes(),
                Base64.NO_WRAP);
        return ret;
    }
}
