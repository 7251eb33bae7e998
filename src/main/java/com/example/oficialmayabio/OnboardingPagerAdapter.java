/*
 * Supplies the three onboarding slides to the ViewPager2. Each page has its own view type, equal
 * to its position, so onCreateViewHolder picks the layout by index. Views are fully set up when
 * created and nothing is bound later. Only the third slide's Finalizar button is wired; it calls
 * finishOnboarding when the context is an OnboardingActivity.
 */
package com.example.oficialmayabio;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class OnboardingPagerAdapter extends RecyclerView.Adapter<OnboardingPagerAdapter.PagerViewHolder> {
    private static final String TAG = "OnboardingPagerAdapter";
    private final Context context;
    private final int[] layouts = {
            R.layout.onboarding_slide1,
            R.layout.onboarding_slide2,
            R.layout.onboarding_slide3
    };

    public OnboardingPagerAdapter(Context context) {
        this.context = context;
    }

    static class PagerViewHolder extends RecyclerView.ViewHolder {
        public PagerViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    @NonNull
    @Override
    public PagerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        try {
            View view = LayoutInflater.from(context)
                    .inflate(layouts[viewType], parent, false);

            // Configurar el botón de finalizar solo para la última diapositiva
            if (viewType == 2) {
                Button finalizarButton = view.findViewById(R.id.Finalizar);
                if (finalizarButton != null) {
                    finalizarButton.setOnClickListener(v -> {
                        // The instanceof guard means that with any other context the button does
                        // nothing.
                        if (context instanceof OnboardingActivity) {
                            ((OnboardingActivity) context).finishOnboarding();
                        }
                    });
                }
            }
            return new PagerViewHolder(view);
        } catch (Exception e) {
            // If inflating fails, a blank View is returned, so the pager still has a page in that
            // slot but it shows nothing.
            Log.e(TAG, "Error creating view: " + e.getMessage());
            // En caso de error, retornar una vista vacía
            return new PagerViewHolder(new View(context));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull PagerViewHolder holder, int position) {
        // No es necesario implementar ya que manejamos todo en onCreateViewHolder
    }

    @Override
    public int getItemCount() {
        return layouts.length;
    }

    @Override
    public int getItemViewType(int position) {
        // Using the position as the view type gives each slide its own type, so a holder is never
        // rebound to a different slide; this is why onBindViewHolder can stay empty.
        return position;
    }
}
