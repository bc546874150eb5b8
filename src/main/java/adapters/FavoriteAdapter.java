/*
 * Shows the saved favourites in a list and binds each item's title and image into a card. Tapping
 * a card starts SecondMainActivity with the article extras (articlefragment, id, push=false),
 * which its pageArguments turns into the article page's address. The adapter keeps the caller's
 * list itself rather than a copy, so changes to that list appear only after the caller notifies
 * the adapter.
 */
package adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixnonor.crafts.activity.SecondMainActivity;
import com.ixnonor.crafts.others.FavoriteItem;

import java.util.ArrayList;

import healthy.recipes.mealplans.R;

/** The saved favourites as cards (image and title); tapping one opens its article. */
public class FavoriteAdapter extends RecyclerView.Adapter<FavoriteAdapter.FavoriteHolder> {
    private final Context context;
    private final ArrayList<FavoriteItem> items;

    public FavoriteAdapter(Context context, ArrayList<FavoriteItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can exist before the favourites are loaded.
        return items == null ? 0 : items.size();
    }

    @NonNull
    @Override
    public FavoriteHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FavoriteHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_favorite, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull FavoriteHolder holder, int position) {
        FavoriteItem item = items.get(position);
        holder.title.setText(item.getTitle());
        try {
            // A missing or empty image address sets the default tile at once, which also replaces
            // a recycled holder's earlier picture instead of leaving it on screen.
            if (item.getImage() != null && !item.getImage().equals("")) {
                Glide.with(context).load(item.getImage()).placeholder(R.drawable.tile_default_diet).into(holder.image);
            } else {
                holder.image.setImageResource(R.drawable.tile_default_diet);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The listener is set again on every bind because holders are recycled. The lambda
        // captures this position's item, so a reused card opens the right article.
        holder.itemView.setOnClickListener(v -> {
            try {
                Intent intent = new Intent(context, SecondMainActivity.class);
                intent.putExtra("articlefragment", true);
                intent.putExtra("id", item.getId());
                // SecondMainActivity appends this to the article address as "&push=false".
                intent.putExtra("push", false);
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    static class FavoriteHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView title;

        FavoriteHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.favImage);
            title = itemView.findViewById(R.id.favTitle);
        }
    }
}
