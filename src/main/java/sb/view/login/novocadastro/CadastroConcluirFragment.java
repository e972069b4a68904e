/*
 * Shows the final registration screen: a Lottie animation and a message taken from the arguments.
 * It shows success by default, or a failure text and animation when status is false. When the
 * animation ends it is set to loop back and forth from frame 18 at reduced speed, and a
 * main-thread Handler replays it one second later; onDestroy cancels both. The shared next button
 * is relabelled to login, and validate leaves the flow for LogInActivity.
 */
package sb.view.login.novocadastro;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;

import sb.R;
import sb.view.login.LogInActivity;

public class CadastroConcluirFragment extends CadastroFragment implements Animator.AnimatorListener {

    private Activity activity;
    private LottieAnimationView animationView;
    private Handler handler;
    private Runnable runnable;

    public CadastroConcluirFragment(){
        super();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        activity = (Activity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The Handler is created before the view so that onAnimationEnd has a main-looper Handler
        // to post the replay to.
        handler = new Handler(Looper.getMainLooper());
        return inflater.inflate(R.layout.fragment_cadastro_concluir, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        String menssagem = "Obrigado pelo seu Cadastro.";
        TextView mesageView =  view.findViewById(R.id.mensagem);
        TextView messegeAccauntCreated = view.findViewById(R.id.acount_sucsess);
        animationView = view.findViewById(R.id.animation_done);

        if (getArguments() != null){
            menssagem = getArguments().getString("menssagem");
            // Bundle.getBoolean returns false for a missing key, so arguments without status show
            // the failure text and animation.
            boolean accauntCreated = getArguments().getBoolean("status");
            if (!accauntCreated) {
                menssagem = getArguments().getString("menssagem");
                messegeAccauntCreated.setText(R.string.problema_ao_criar_conta);
                animationView.setAnimation("animation_fail.json");
            }
        }
        animationView.addAnimatorListener(this);
        mesageView.setText(menssagem);
        // The button lives in the activity layout, not in this fragment's view, so it is looked up
        // through the activity.
        Button btnProximo = activity.findViewById(R.id.btn_fluxo_cadastro);
        btnProximo.setText(R.string.login);
        initRunnable();
    }

    private void initRunnable(){
        runnable = () -> animationView.playAnimation();
    }

    public Bundle validate() {
        Intent intent = new Intent(activity, LogInActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        // Returning null keeps the activity from navigating or advancing its step counter.
        return null;
    }

    @Override public void onAnimationStart(Animator animation) {}
    @Override public void onAnimationCancel(Animator animation) {}
    @Override public void onAnimationRepeat(Animator animation) {}
    @Override
    public void onAnimationEnd(Animator animation) {
        animationView.setMinFrame(18);
        animationView.setSpeed(0.4f);
        animationView.setRepeatMode(LottieDrawable.REVERSE);
        // Removing the callback first keeps at most one replay pending when the end callback fires
        // again.
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, 1000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the animation and dropping the pending runnable before the fields are cleared
        // stops a late replay from touching a null animationView.
        animationView.cancelAnimation();
        handler.removeCallbacks(runnable);
        handler = null;
        runnable = null;
        animationView = null;
    }
}
