/*
 * Shows a pack's item names as a numbered list, one row per string, in the order of the given
 * list. The row number comes from the adapter position and is not stored with the item.
 */
package adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import healthy.recipes.mealplans.R;

/** Lists a pack's items in order, each with its number in the pack. */
public class PackAdapter extends RecyclerView.Adapter<PackAdapter.PackViewHolder> {

    private final Activity activity;
    private final ArrayList<String> items;

    public PackAdapter(Activity activity, ArrayList<String> items) {
        this.activity = activity;
        // A null list becomes an empty one, so getItemCount and binding never need a null check.
        this.items = items != null ? items : new ArrayList<String>();
    }

    @NonNull
    @Override
    public PackViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_pack, parent, false);
        return new PackViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PackViewHolder holder, int position) {
        // Positions start at zero, so the first row reads "1" and the tenth reads "10".
        holder.number.setText(String.valueOf(position + 1));
        holder.name.setText(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class PackViewHolder extends RecyclerView.ViewHolder {
        final TextView number;
        final TextView name;

        PackViewHolder(@NonNull View itemView) {
            super(itemView);
            number = itemView.findViewById(R.id.packItemNumber);
            name = itemView.findViewById(R.id.packItemName);
        }
    }
}
