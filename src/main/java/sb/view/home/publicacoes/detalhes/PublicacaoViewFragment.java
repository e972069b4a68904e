/*
 * Shows one publication in detail: a swipeable image pager whose first slot is the main image,
 * followed by the gallery entries, an optional video, and styled title, subtitle and body text.
 * The publication is looked up from the "uid" argument in onCreateView, and authHandler is read
 * right after SBApplication.injectDependencies(this) runs; authHandler and carrinhoCompras are set
 * only through the setters at the end. For a logged-in user, a cart button checks the seller on a
 * background task, then asks for the open order, and either switches the menu or loads reference
 * entities and opens a new order in PedidoTabHostFragment. Sharing saves the image on screen as a
 * JPEG and hands it to a chooser; opening and sharing are each recorded as page views, tagged 'v'
 * and 'c'.
 */
package sb.view.home.publicacoes.detalhes;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;
import android.widget.ViewSwitcher;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.widget.NestedScrollView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.RequestOptions;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeoutException;

import sb.R;
import sb.business.pedido.CarrinhoCompras;
import sb.core.auth.AuthHandler;
import sb.core.data.DataNode;
import sb.core.foundation.SBApplication;
import sb.core.util.JSLAsyncRunnable;
import sb.core.util.JSLProgressDialog;
import sb.core.view.BaseFragment;
import sb.custom.JSLAuthHandler;
import sb.custom.JSLEntityLoader;
import sb.custom.JSLEntityPersister;
import sb.model.Campanha;
import sb.model.Cliente;
import sb.model.Cliente_financeiro;
import sb.model.CondicaoPagamento;
import sb.model.FormaPagamento;
import sb.model.Grupo;
import sb.model.Publicacao;
import sb.model.SubGrupo;
import sb.view.login.LogInActivity;
import sb.view.menu.MainActivityMenu;
import sb.view.pedido.PedidoTabHostFragment;

public class PublicacaoViewFragment extends BaseFragment {
    /**
     * Set in onAttach and used as the context for inflation, Glide and intents; abrirPedido also
     * casts it to MainActivityMenu.
     */
    private Activity activity;
    /**
     * Filled from the session only when a user is logged in, and read by iniciarNovoPedido.
     */
    private Cliente cliente;
    private Publicacao publicacao;
    /**
     * Points at the image view of whichever pager page was built last, not necessarily the one on
     * screen.
     */
    private ImageView imageView2;


    private CarrinhoCompras carrinhoCompras;
    private JSLAuthHandler authHandler;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host context to be an Activity.
        activity = (Activity) context;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View v = LayoutInflater.from(activity).inflate(R.layout.publicacao_view, container, false);
        SBApplication.injectDependencies(this);
        // A "uid" argument is required, because publicacao is dereferenced below without a null
        // check.
        if (getArguments() != null && getArguments().containsKey("uid")) {
            publicacao = Publicacao.get(getArguments().getString("uid"));
        }

        ImageButton leftNav = v.findViewById(R.id.left_nav);
        ImageButton rigthNav = v.findViewById(R.id.right_nav);
        NestedScrollView nestedScrollView = v.findViewById(R.id.nested_scroll_view);


        // The scroll listener is attached only for a logged-in user, the same condition under
        // which onViewCreated adds the floating cart button.
        if (authHandler.getLoggedUser() != null) {
            nestedScrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (scrollView, scrollX, scrollY, oldScrollX, oldScrollY) -> {
                // Scrolling down disables and hides the button; scrolling up, or a scroll with no
                // vertical change, shows it again.
                if (scrollY > oldScrollY) {
                    fab.setClickable(false);
                    fab.hide();
                } else {
                    fab.setClickable(true);
                    fab.show();
                }
            });
        }


        // Slot 0 of the pager is always the main image. An empty gallery string splits into one
        // empty element and is not added. With "a,b" the list becomes
        // [main, a, b].
        final String[] imageId = publicacao.getGaleria().split(",");
        final ArrayList<String> lista = new ArrayList<>();
        lista.add(publicacao.getUrlImagem());
        if (imageId.length != 1 || !imageId[0].isEmpty()) {
            lista.addAll(Arrays.asList(imageId));
        }

        ViewPager viewPager = v.findViewById(R.id.viwer_page);
        SmartTabLayout indicator = v.findViewById(R.id.indicator);
        // With only the main image there is nothing to page through, so the dots and both arrows
        // are hidden.
        if (lista.size() == 1) {
            indicator.setVisibility(View.GONE);
            leftNav.setVisibility(View.GONE);
            rigthNav.setVisibility(View.GONE);
        }

        viewPager.setAdapter(new VisualizadorImagensAdapter(activity, lista));
        indicator.setViewPager(viewPager);

        leftNav.setOnClickListener(clickedView -> {
            int tab = viewPager.getCurrentItem();
            // The index never goes below 0; at the first page the call just re-selects page 0.
            if (tab > 0) {
                tab--;
                viewPager.setCurrentItem(tab);
            } else if (tab == 0) {
                viewPager.setCurrentItem(tab);
            }
        });

        rigthNav.setOnClickListener(clickedView -> {
            int tab = viewPager.getCurrentItem();
            // There is no upper bound check here; it relies on ViewPager keeping the index within
            // its page count.
            tab++;
            viewPager.setCurrentItem(tab);
        });


        // The video branch runs only for a non-null, non-empty URL; otherwise the switcher stays
        // on its first child.
        if (publicacao.getUrlVideo() != null && !publicacao.getUrlVideo().equals("")) {
            VideoView videoView = v.findViewById(R.id.video);
            ViewSwitcher viewSwitcher = v.findViewById(R.id.view_switcher);
            MediaController mediaController = new MediaController(activity);
            // Anchoring to the video view places the playback controls over it.
            mediaController.setAnchorView(videoView);


            // Start video
            viewSwitcher.showNext();
            videoView.setVideoURI(Uri.parse(publicacao.getUrlVideo()));
            videoView.setMediaController(mediaController);
            videoView.start();
        }

        ((TextView) v.findViewById(R.id.publicacao_view_header)).setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/montserrat.ttf"));
        ((TextView) v.findViewById(R.id.publicacao_view_subtitulo)).setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/montserrat.ttf"));
        ((TextView) v.findViewById(R.id.publicacao_view_content)).setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/montserrat.ttf"));
        ((TextView) v.findViewById(R.id.id_nome_autor)).setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/montserrat.ttf"));

        ((TextView) v.findViewById(R.id.publicacao_view_header)).setText(html("<b>%0%</b>", publicacao.getTitulo()));

        // The author name is always hidden, even though its font is set just above.
        v.findViewById(R.id.id_nome_autor).setVisibility(View.GONE);

        ((TextView) v.findViewById(R.id.publicacao_view_subtitulo)).setText(html("<b>%0%</b>", publicacao.getSubtitulo()));

        // Removal is repeated until no "<br />" is left, because removing one can join text into a
        // new one: "<br <br />/>" becomes "<br />" after the first pass and "" after the second.
        boolean loop = publicacao.getConteudo().contains("<br />");

        String temp = publicacao.getConteudo();

        while (loop) {
            temp = temp.replace("<br />", "");
            loop = temp.contains("<br />");
        }
        ((TextView) v.findViewById(R.id.publicacao_view_content)).setText(html("<html><body><p align=\\\"justify\\\">" + temp + "</p></body></html>"));

        // The like (heart) area is always hidden in this view.
        v.findViewById(R.id.llHeart).setVisibility(View.GONE);

        //Adicionando page view
        adicionarPageView(authHandler, Integer.valueOf(publicacao.getId()), 'v');

        return v;
    }

    @Override
    public boolean afterOnbackPressed() {
        return super.afterOnbackPressed();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // cliente is set only here, and only inside this branch, which is also the only route to
        // iniciarNovoPedido that reads it.
        if (authHandler.getLoggedUser() != null) {
            cliente = ((Cliente) authHandler.getLoggedUser().getSession().get("cliente"));
            addFloatingButton(R.drawable.ic_carrinho_novo, getResources().getColor(R.color.fab_background), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A one-element array lets the background step hand its result to the UI
                    // callback, since the anonymous class cannot assign a local.
                    final DataNode[] dataNode = new DataNode[1];
                    runAsync(new JSLAsyncRunnable() {
                        @Override
                        public void onBackground(JSLProgressDialog dialog) throws Exception {
                            dataNode[0] = authHandler.verificarUsuarioVenda();
                        }

                        @Override
                        public void onUiThread(Exception backgroundException) {
                            super.onUiThread(backgroundException);
                            if (backgroundException != null) {
                                // RuntimeException, timeouts and unknown host are all reported as
                                // a connection failure and followed by unchain(); any other
                                // exception shows its message instead.
                                if (backgroundException instanceof RuntimeException || backgroundException instanceof TimeoutException || backgroundException instanceof SocketTimeoutException || backgroundException instanceof UnknownHostException) {
                                    alert(R.string.alert_connectionfail);
                                    unchain();
                                } else {
                                    alert("Erro" + backgroundException.getMessage());
                                }
                            } else {
                                // A true status continues to the order check; a false one shows
                                // the server's info text and opens the login screen.
                                if (dataNode[0].getAttr("status").bool()) {
                                    abrirPedido();
                                } else {
                                    toast(dataNode[0].getAttr("info").str());
                                    startActivity(new Intent(activity, LogInActivity.class));
                                }
                            }
                        }
                    });
                }
            });
        }

        view.findViewById(R.id.id_img_share).setOnClickListener(v -> {

            // No permission request is made here; without read access the user only gets an alert
            // and nothing is shared.
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                alert(R.string.err_msg_sem_permissao);
            } else {
                compartilhar();
            }
        });
    }

    private void abrirPedido() {
        final DataNode[] dataNode = new DataNode[1];
        runAsync(new JSLAsyncRunnable() {
            @Override
            public void onBackground(JSLProgressDialog dialog) throws Exception {
                // The same one-element-array pattern carries the order check result from the
                // background to the UI thread.
                dataNode[0] = JSLEntityLoader.verificarPedido();
            }

            @Override
            public void onUiThread(Exception backgroundException) {
                super.onUiThread(backgroundException);
                try {
                    if (backgroundException == null) {
                        // Only the first nested node is read: a true status switches the menu to
                        // entry 3, and otherwise a new order starts with that node's codigoCond as
                        // the payment condition.
                        if (dataNode[0].getNestedNodes().get(0).getAttr("status").bool()) {
                            ((MainActivityMenu) activity).gotoMenu(3);
                        } else {
                            iniciarNovoPedido(dataNode[0].getNestedNodes().get(0).getAttr("codigoCond").str());
                        }
                    } else {
                        // Error handling matches the cart button: connection-type failures alert
                        // and unchain, others show the message.
                        if (backgroundException instanceof TimeoutException || backgroundException instanceof SocketTimeoutException || backgroundException instanceof UnknownHostException|| backgroundException instanceof RuntimeException) {
                            alert(R.string.alert_connectionfail);
                            unchain();
                        } else {
                            alert("Erro: " + backgroundException.getMessage());
                        }
                    }
                } catch (Exception e) {
                    // Anything thrown while handling the result, such as an empty node list or a
                    // host that is not MainActivityMenu, is only logged.
                    e.printStackTrace();
                }
            }
        });
    }

    private void iniciarNovoPedido(final String condicaoPagamento) {
        runAsync(new JSLAsyncRunnable() {
            @Override
            public void onBackground(JSLProgressDialog dialog) throws Exception {
                // The reference entities load before the cart is touched; the order must be
                // created before the client is selected and before its payment condition is set on
                // getPedido().
                loadEntity(new Class[]{Campanha.class, Grupo.class, SubGrupo.class, CondicaoPagamento.class, FormaPagamento.class, Cliente_financeiro.class});
                carrinhoCompras.iniciarNovoPedido();
                carrinhoCompras.selecionarCliente(cliente.getUID());
                carrinhoCompras.getPedido().setCondicaoPagamento_codigo(condicaoPagamento);
            }

            @Override
            public void onUiThread(Exception exception) {
                if (exception == null) {
                    Bundle bundle = new Bundle();
                    // The order screen receives the client UID as its "clienteUID" argument.
                    bundle.putString("clienteUID", cliente.getUID());

                    PedidoTabHostFragment pedidoTabHostFragment = new PedidoTabHostFragment();
                    pedidoTabHostFragment.setArguments(bundle);

                    chain(pedidoTabHostFragment);
                } else {
                    // Here failures only alert; unlike the two callbacks above, no unchain()
                    // follows.
                    if (exception instanceof TimeoutException || exception instanceof SocketTimeoutException || exception instanceof UnknownHostException|| exception instanceof RuntimeException) {
                        alert(R.string.alert_connectionfail);
                    } else {
                        alert("Erro: " + exception.getMessage());
                    }
                }
            }
        });
    }

    private void compartilhar() {

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_SUBJECT, publicacao.getSubtitulo());
        try {
            // The page on screen is found by its position tag, since ViewPager also builds
            // neighbouring pages ahead of time.
            ViewPager viewPager = getView().findViewById(R.id.viwer_page);
            // If the page or its image cannot be found, the empty catch below leaves the intent
            // without EXTRA_STREAM, so only the subject and text are shared.
            View pagina = viewPager.findViewWithTag(viewPager.getCurrentItem());
            intent.putExtra(Intent.EXTRA_STREAM, getLocalBitmapUri((ImageView) pagina.findViewById(R.id.publicacao_view_img)));
        } catch (Exception e) {
        }
        intent.putExtra(Intent.EXTRA_TEXT, publicacao.getConteudo());
        // Read access must be granted so the receiving app can open the FileProvider URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, getResources().getString(R.string.app_name)));
        try {
            // Integer.valueOf throws on a non-numeric id, so the share page view is guarded here
            // and just logged.
            adicionarPageView(authHandler, Integer.valueOf(publicacao.getId()), 'c');
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null for any drawable that is not a BitmapDrawable, such as a ColorDrawable
     * placeholder, and also null when writing the file throws IOException.
     */
    private Uri getLocalBitmapUri(ImageView imageView) {
        Uri bmpUri = null;
        Drawable drawable = imageView.getDrawable();

        if (drawable instanceof BitmapDrawable) {
            Bitmap bmp = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
            try {
                // The timestamp in the name gives each share its own file in the public Downloads
                // folder, so earlier shares are not overwritten.
                File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "share_image_" + System.currentTimeMillis() + ".jpg");
                FileOutputStream out = new FileOutputStream(file);
                // The bitmap is re-encoded as JPEG at quality 90 before the stream is closed.
                bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.close();
                // The authority is the package name plus ".provider", which has to match the
                // FileProvider declared for the app.
                bmpUri = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".provider", file);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            return null;
        }
        return bmpUri;
    }

    /**
     * Builds one page per URL in the list, in order, each inflated from grid_single and loaded
     * through Glide.
     */
    private class VisualizadorImagensAdapter extends PagerAdapter {

        private ArrayList<String> imagens;
        private LayoutInflater inflater;


        VisualizadorImagensAdapter(Context context, ArrayList<String> imagens) {
            this.imagens = imagens;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages are the views returned by instantiateItem, so removing that view is all the
            // teardown needed.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return imagens.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Works because instantiateItem returns the page view itself as its key object.
            return view.equals(object);
        }

        @Override
        public Object instantiateItem(ViewGroup view, final int position) {

            View imageL = inflater.inflate(R.layout.grid_single, view, false);
            if (imageL != null) {
                // Every new page overwrites imageView2; the page is tagged with its position so
                // sharing can find the page on screen.
                imageView2 = imageL.findViewById(R.id.publicacao_view_img);
                imageL.setTag(position);
            }

            // Memory and disk caching are both turned off, so every page load fetches the image
            // again.
            RequestOptions myOptions = new RequestOptions()
                    .placeholder(new ColorDrawable(ContextCompat.getColor(SBApplication.getContext(),
                            R.color.colorContrast))).error(R.drawable.ic_not_image).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE);

            // An empty entry is swapped for a fixed address instead of being loaded as an empty
            // string, and every request carries the headers returned by autenticarFtp().
            Glide.with(activity).load(new GlideUrl((imagens.get(position).equals("") ?
                            "http://erro.erro" : imagens.get(position)),
                    ((JSLEntityLoader) SBApplication.getIocContainer().get("entityLoader")).autenticarFtp())).apply(myOptions).into(imageView2);

            // Inserting at index 0 keeps the page's position tag as the only way sharing finds a
            // page; child order is not used.
            view.addView(imageL, 0);

            // A blank View is returned only if inflation gave null.
            return (imageL != null ? imageL : new View(activity));
        }

        /**
         * No pager state is restored; pages are always rebuilt from the list.
         */
        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            // Returning null means nothing is saved for the pager, which pairs with the empty
            // restoreState above.
            return null;
        }
    }

    /**
     * Only onBackground is overridden, so nothing on screen reacts to whether the page view was
     * stored; the second argument to the persister is always null here.
     */
    private void adicionarPageView(final AuthHandler authHandler, final int cod, final char tipo) {
        runAsync(new JSLAsyncRunnable() {
            @Override
            public void onBackground(JSLProgressDialog dialog) throws Exception {
                JSLEntityPersister.adicionarPageView(authHandler, null, cod, tipo);
            }

        });
    }

    /**
     * Together with setAuthHandler this is how the fragment gets its collaborators; both must be
     * set before onCreateView reads authHandler.
     */
    public void setCarrinhoCompras(CarrinhoCompras carrinhoCompras) {
        this.carrinhoCompras = carrinhoCompras;
    }

    public void setAuthHandler(JSLAuthHandler authHandler) {
        this.authHandler = authHandler;
    }
}
