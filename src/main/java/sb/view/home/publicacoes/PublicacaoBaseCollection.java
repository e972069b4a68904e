/*
 * Shows the publications of one type as cards, read from a local publicacao table filtered by the
 * "tipo" argument. onInit reads that type, sets the card layout and swipe refresh, and sets the
 * entity loader filter. The base class then runs getSelect and calls onItemRendering for each row.
 * Each card gets its texts, a Glide image load with FTP auth headers, and a share button that
 * writes the shown bitmap to Downloads. A tapped card opens a detail fragment with its uid, and
 * network failures while loading are reported and raise one retry dialog at a time.
 */
package sb.view.home.publicacoes;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;
import java.util.concurrent.TimeoutException;

import sb.R;
import sb.core.foundation.SBApplication;
import sb.core.util.JSLAsyncRunnable;
import sb.core.util.JSLProgressDialog;
import sb.core.view.BaseCollectionFragment;
import sb.core.view.util.CollectionItemHolder;
import sb.custom.JSLAuthHandler;
import sb.custom.JSLEntityLoader;
import sb.model.Cliente;
import sb.model.Publicacao;
import sb.utils.ReportError;
import sb.view.home.publicacoes.detalhes.PublicacaoViewFragment;
import sb.view.menu.MainActivityMenu;

public class PublicacaoBaseCollection extends BaseCollectionFragment {
    /**
     * Set in onAttach and used for permission checks, the FileProvider, resources, error reports
     * and the menu cast in onReady.
     */
    private Activity activity;
    private JSLAuthHandler authHandler;
    private String tipoPublicacao;
    /**
     * True while a connection-failure dialog is open; only that dialog's callback sets it back to
     * false.
     */
    private boolean loadingCollection = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The cast assumes the host context is an Activity; any other context throws
        // ClassCastException.
        this.activity = (Activity) context;
    }

    @Override
    protected void onInit(Bundle savedInstanceState) {
        // The publication type arrives as the "tipo" string argument.
        if (getArguments() != null) {
            tipoPublicacao = getArguments().getString("tipo");
        }

        setShowAsyncDialog(true);

        SBApplication.injectDependencies(this);

        setCollectionType(BaseCollectionFragment.CollectionType.CARDS);
        setItemResLayout(R.layout.publicacao_card_item);
        // A pull to refresh sets the loader filter again in the background, then reloads on the UI
        // thread; the spinner stops on success and on error.
        setSwipeRefresh(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                setShowAsyncDialog(true);
                runAsync(new JSLAsyncRunnable() {
                    @Override
                    public void onBackground(JSLProgressDialog dialog) {
                        // The type is joined into the filter as is, so tipo "3" gives
                        // "Publicacao.tipo = 3".
                        setEntityLoaderParams(Publicacao.class, new String[]{"Publicacao.tipo = " + tipoPublicacao});
                    }

                    @Override
                    public void onUiThread(final Exception backgroundException) {
                        super.onUiThread(backgroundException);
                        if (backgroundException == null) {
                            reloadCollection();
                            stopSwipeAnimator();
                        } else {
                            alert(backgroundException.getMessage());
                            stopSwipeAnimator();
                        }
                    }
                });
            }
        });

        // A logged-in user gets an auto-hiding button and no async dialog, which undoes the
        // setShowAsyncDialog(true) above. authHandler must be non-null here, and
        // injectDependencies runs just before.
        if (authHandler.getLoggedUser() != null) {
            setAutoHideFab(true);
            setShowAsyncDialog(false);
        }

        // Sets the first loader filter the same way the refresh does.
        tipoPublicacao = getArguments().getString("tipo");
        setEntityLoaderParams(Publicacao.class, new String[]{"Publicacao.tipo = " + tipoPublicacao});

    }

    @Override
    public int setLayoutCollection() {
        return R.layout.jsl_fragment_base_collection;
    }

    @Override
    public void onItemRendering(final CollectionItemHolder holder, Context context, Cursor cursor) {
        // Looks the row up again by the holder's uid; the result is null when no row matches.
        final Publicacao publicacaoAtual = Publicacao.get("uid=?", holder.uid);

        // The check only rejects null, so a card whose row is gone keeps its old views.
        if (!publicacaoEhDoTipoBuscado(publicacaoAtual)) {
            return;
        }

        TextView textViewTitulo = holder.itemView.findViewById(R.id.collection_item_maintext);
        textViewTitulo.setText(publicacaoAtual.getTitulo());

        TextView textViewSubTitulo = holder.itemView.findViewById(R.id.id_data);
        textViewSubTitulo.setText(publicacaoAtual.getData_inicial());

        TextView textViewData = holder.itemView.findViewById(R.id.id_tag);
        textViewData.setText(publicacaoAtual.getTipo());

        ImageView imgShare = holder.itemView.findViewById(R.id.id_img_share);
        imgShare.setOnClickListener((v) -> {
            // Sharing needs READ_EXTERNAL_STORAGE already granted; otherwise it only shows an
            // alert and asks for nothing.
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                alert(R.string.err_msg_sem_permissao);
            } else {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/*");
                share.putExtra(Intent.EXTRA_SUBJECT, publicacaoAtual.getSubtitulo());
                // The URI is null when the image view holds no BitmapDrawable, such as the
                // ColorDrawable placeholder, or when writing the file fails.
                Uri imagemUri = getLocalBitmapUri(holder.mainImage);
                share.putExtra(Intent.EXTRA_STREAM, imagemUri);
                share.putExtra(Intent.EXTRA_TEXT, publicacaoAtual.getConteudo());
                // Lets the app that receives the share open the content URI.
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(share, getResources().getString(R.string.app_name)));
            }
        });

        // The colour placeholder shows while loading and ic_not_image shows when the load fails.
        RequestOptions myOptions = new RequestOptions()
                .centerInside()
                .placeholder(new ColorDrawable(ContextCompat.getColor(SBApplication.getContext(), R.color.colorContrast)))
                .error(R.drawable.ic_not_image);

        // Only a non-empty video URL takes the switcher branch; a null or empty-string URL
        // reaches the image load below.
        if (publicacaoAtual.getUrlVideo() != null
                && !publicacaoAtual.getUrlVideo().equals("")) {
            // Moves the switcher to its next child, and no image is loaded for this card.
            holder.mediaViewSwitcher.showNext();
        } else {
            // An empty image URL is swapped for a fixed placeholder address, so a failed load
            // there ends on the error drawable.
            String url = publicacaoAtual.getUrlImagem().equals("") ? "http://erro.erro" : publicacaoAtual.getUrlImagem();

            // Both listener callbacks hide the progress bar and return false, so Glide still puts
            // the image or the error drawable into mainImage.
            Glide.with(this)
                    .load(new GlideUrl(url, ((JSLEntityLoader) SBApplication.getIocContainer().get("entityLoader")).autenticarFtp()))
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            holder.mainImageProgressBar.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            holder.mainImageProgressBar.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .apply(myOptions).into(holder.mainImage);
        }
    }

    private boolean publicacaoEhDoTipoBuscado(Publicacao publicacaoAtual) {
        // Only a null check; no type is compared.
        return publicacaoAtual != null;
    }

    /**
     * Copies the bitmap now shown in the view to a JPEG in the public Downloads folder and returns
     * a FileProvider content URI, or null.
     */
    private Uri getLocalBitmapUri(ImageView imageView) {
        Drawable drawable = imageView.getDrawable();
        Uri bmpUri = null;

        if (drawable instanceof BitmapDrawable) {
            Bitmap bmp = ((BitmapDrawable) imageView.getDrawable()).getBitmap();

            try {
                // The millisecond timestamp gives each share its own file, such as
                // share_image_<millis>.jpg.
                File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "share_image_" + System.currentTimeMillis() + ".jpg");
                if (file.getParentFile() != null) {
                    file.getParentFile().mkdirs();
                }

                FileOutputStream out = new FileOutputStream(file);
                // JPEG at quality 90; the stream is closed only when compress returns without
                // throwing.
                bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.close();

                // The authority is the package name plus ".provider" and must match a FileProvider
                // declared in the app manifest.
                bmpUri = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".provider", file);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bmpUri;
    }

    /**
     * For tipo "A'B" the clause becomes where tipo = 'A''B'; a null tipo is joined as the text
     * null inside the quotes.
     */
    @Override
    protected String getSelect() {
        // Single quotes are doubled so the value cannot break out of the SQL literal
        return "select "
                + "uid, "
                + "conteudo, "
                + "data_final, "
                + "data_inicial, "
                + "galeria, "
                + "id, "
                + "subtitulo, "
                + "tipo, "
                + "titulo, "
                + "urlImagem "
                + "from "
                + "publicacao "
                + "where tipo = '"
                + (this.tipoPublicacao == null ? null : this.tipoPublicacao.replace("'", "''"))
                + "'";
    }

    @Override
    protected String getItemTemplate() {
        return "tipo %tipo";
    }

    @Override
    protected void onReady() {
        // The floating button is added only for a logged-in user, and a tap moves the host
        // MainActivityMenu to menu entry 1.
        if (authHandler.getLoggedUser() != null) {
            addFloatingButton(R.drawable.ic_carrinho_novo, activity.getResources().getColor(R.color.fab_background), view -> {
                ((MainActivityMenu) activity).gotoMenu(1);
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs onReady again on each resume, so the login check and button setup are repeated.
        onReady();
    }

    @Override
    public boolean afterOnbackPressed() {
        // Returns the opposite of the base class result.
        return !super.afterOnbackPressed();
    }


    @Override
    protected void onItemClick(CollectionItemHolder holder, String itemID) {
        super.onItemClick(holder, itemID);

        // The detail fragment gets the tapped item's id under "uid", and chain shows it.
        Fragment frag = new PublicacaoViewFragment();
        Bundle arguments = new Bundle();
        arguments.putString("uid", itemID);
        frag.setArguments(arguments);

        chain(frag);
    }

    @Override
    public void onEntityLoadError(Class[] entities, Exception e) {
        super.onEntityLoadError(entities, e);
    }

    @Override
    public void onVisible() {
        super.onVisible();

        // The button auto-hides once at least one Cliente row exists.
        if (Cliente.count() > 0) {
            setAutoHideFab(true);
        }
    }

    @Override
    protected void onLoadCollectionException(final Exception ex) {
        super.onLoadCollectionException(ex);

        // Every load error is reported with the class, the method and the message, which may be
        // null, under the key "messege".
        Bundle bundle = new Bundle();
        bundle.putString("class", "PublicacaoBaseCollection");
        bundle.putString("method", "onLoadCollectionException");
        bundle.putString("messege", ex.getMessage());

        new ReportError().send(activity, bundle);

        // Only timeout, unknown host and unknown service errors raise the retry dialog; other
        // errors are only reported.
        if (ex instanceof TimeoutException ||
                ex instanceof SocketTimeoutException ||
                ex instanceof UnknownHostException ||
                ex instanceof UnknownServiceException) {

            // Prevents several dialogs from stacking up while the connection keeps failing
            if (!loadingCollection) {
                loadingCollection = true;

                // Confirming rebuilds the view and clears the flag; if the dialog closes another
                // way, the flag stays true.
                confirm(R.string.alert_connectionfail_title, R.string.alert_connectionfail, (dialog, which) -> {
                    rebuildView();
                    loadingCollection = false;
                });
            }
        }
    }

    /**
     * Provides the handler that onInit and onReady read for the logged-in user.
     */
    public void setAuthHandler(JSLAuthHandler authHandler) {
        this.authHandler = authHandler;
    }
}
