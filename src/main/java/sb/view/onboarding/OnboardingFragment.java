package sb.view.onboarding;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import sb.R;
import sb.view.login.LogInActivity;
import sb.view.onboarding.onboardfragments.OnboardingFragment2;

/**
 * The onboarding screen shown before the first login; despite its name it is an Activity, which
 * shows the onboarding page. Continuing goes back to LogInActivity with the extras this screen got
 * (a notification's, for example), and setLoop(1) keeps the login screen from sending the user
 * here again.
 */
public class OnboardingFragment extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding);

        // After a recreation the fragment manager restores the page itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.onboarding_container, new OnboardingFragment2())
                    .commit();
        }

        findViewById(R.id.btn_onboarding_continuar).setOnClickListener(v -> irParaLogin());
    }

    private void irParaLogin() {
        // Set before starting LogInActivity, so that screen sees it when it decides whether to
        // show onboarding again.
        LogInActivity.setLoop(1);
        Intent intent = new Intent(this, LogInActivity.class);
        if (getIntent().getExtras() != null) {
            // Forwards whatever extras this screen got, for example a notification's, so login can
            // still act on them.
            intent.putExtras(getIntent().getExtras());
        }
        startActivity(intent);
        // Finishing keeps Back on the login screen from returning to onboarding.
        finish();
    }
}
