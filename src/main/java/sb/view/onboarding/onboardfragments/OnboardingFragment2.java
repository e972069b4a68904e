/*
 * Inflates the onboard_tela_2 layout as the view of the second onboarding page, without attaching
 * it to the container. The fragment holds no state or logic.
 */
package sb.view.onboarding.onboardfragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import sb.R;

public class OnboardingFragment2 extends Fragment {

    /* Construtor Default */
    public OnboardingFragment2() {

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.onboard_tela_2, container, false);
    }
}
