/*
 * Home tab host fragment that keeps its hosting activity from onAttach and builds three tabs on
 * publication or notification collection fragments, each given a "tipo" argument. The first tab
 * depends on whether authHandler reports a logged-in user, so setAuthHandler must have been called
 * before onCreateTabs runs. Entity load errors are passed to the base class, then sent through
 * ReportError, and connection failures open a confirm dialog that rebuilds the view.
 */
package sb.view.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;
import java.util.concurrent.TimeoutException;

import sb.R;
import sb.core.auth.AuthHandler;
import sb.core.foundation.SBApplication;
import sb.core.util.JSLAsyncRunnable;
import sb.core.util.JSLProgressDialog;
import sb.core.view.BaseActivity;
import sb.core.view.BaseTabHostFragment;
import sb.utils.ReportError;
import sb.view.home.publicacoes.NotificacaoBaseCollection;
import sb.view.home.publicacoes.PublicacaoBaseCollection;
import sb.view.login.LogInActivity;

public class HomeTabHost extends BaseTabHostFragment {

    private Activity                        activity;
    private AuthHandler authHandler;

    @Override
    public void onAttach( Context context ) {
        super.onAttach( context );
        // The cast makes attaching to any context other than an Activity fail here.
        this.activity = (Activity) context;
    }

    @Override
    public void onInit( Bundle savedInstanceState ) {

        SBApplication.injectDependencies( HomeTabHost.this );

        setHasOptionsMenu( true );
        // The toolbar must exist in the activity layout and sit inside an AppBarLayout, or the
        // cast of its layout params below fails.
        Toolbar tb = ( Toolbar ) activity.findViewById(R.id.toolbar);
        // Keep the toolbar fixed while the content scrolls
        AppBarLayout.LayoutParams p = (AppBarLayout.LayoutParams) tb.getLayoutParams();
        p.setScrollFlags( 0 );
    }

    /**
     * Each tab receives its own bundle whose "tipo" key holds the given string, for example "dica"
     * for the tips tab.
     */
    private Bundle createArgsBundle( String tipo ){

        SBApplication.injectDependencies( HomeTabHost.this );

        Bundle args = new Bundle();
        args.putString("tipo", tipo);
        return args;
    }

    @Override
    public void onCreateTabs() {

       // With a logged-in user the first tab is notifications with type "notificacao"; otherwise
       // it is recent publications with type "recente".
       if ( authHandler.getLoggedUser() != null ){
           addTab( "tab_notificacao", getString( R.string.txt_tab_notificacao ), R.drawable.ic_campanhas, NotificacaoBaseCollection.class, createArgsBundle( "notificacao" ) );
       } else {
           addTab( "tab_recente", getString( R.string.txt_tab_rescente ), R.drawable.ic_tab_recente_completo, PublicacaoBaseCollection.class, createArgsBundle( "recente" ) );
       }


        // These two tabs are added in both cases, so there are always three tabs, with the
        // novidades and dicas tabs last.
        addTab( "tab_novidades", getString( R.string.txt_tab_novidade ), R.drawable.ic_tab_novidade_completo, PublicacaoBaseCollection.class, createArgsBundle( "novidade" ) );
        addTab( "tab_dicas",     getString( R.string.txt_tab_dicas ),    R.drawable.ic_tab_dica_completo, PublicacaoBaseCollection.class, createArgsBundle( "dica" ) );
    }

    @Override
    public void onResume() {

        super.onResume();
        // onResume sets a fixed title while onVisible sets one from resources, so the title shown
        // is whichever of the two ran last.
        getActivity().setTitle("Novidades");
    }

    @Override
    public void onVisible() {
        
        super.onVisible();
        getActivity().setTitle( getString(R.string.menu_properties_home) );
    }

    @Override
    public void onTabReselected( TabLayout.Tab tab ) {

        super.onTabReselected( tab );
    }

    /**
     * The empty body means a back press has no effect at this level.
     */
    @Override
    public void onBackPressed() { }

    /**
     * Logout runs on a background thread; afterwards the UI callback opens the login screen and
     * finishes the activity even if logout threw, because the exception is ignored.
     */
    private void logOut(){

        ((BaseActivity) getActivity() ).runAsync( new JSLAsyncRunnable() {

            @Override
            public void onBackground(JSLProgressDialog dialog) throws Exception {
                authHandler.logout();
            }

            @Override
            public void onUiThread( Exception e ) {
                startActivity(new Intent(activity, LogInActivity.class));
                getActivity().finish();
            }
        } );
    }

    @Override
    public void onEntityLoadError( Class[] entityClasses, Exception e ) {
        // The base class handles the error first, then the report is sent whatever the exception
        // type.
        super.onEntityLoadError( entityClasses, e );

        Bundle extras = new Bundle();
        extras.putString("class", "HomeTabHost");
        extras.putString("method", "onEntityLoadError");
        extras.putString("messege", e.getMessage());

        ReportError report = new ReportError();
        report.send(activity, extras);

        // Only these four timeout and network failures show the retry dialog; any other error is
        // just reported.
        if ( e instanceof TimeoutException ||
                e instanceof SocketTimeoutException ||
                e instanceof UnknownHostException ||
                e instanceof UnknownServiceException ) {

            // Confirming calls rebuildView, which gives the user a way to retry the load.
            confirm( R.string.alert_connectionfail_title, R.string.alert_connectionfail, ( dialog, which ) -> rebuildView() );
        }
    }

    /**
     * This is the only place authHandler is set.
     */
    public void setAuthHandler(AuthHandler authHandler) {
        this.authHandler = authHandler;
    }
}
