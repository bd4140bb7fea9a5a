/*
 * Binds frame image URIs to list items and hides the remove control on the first 12 positions. A
 * confirmed delete edits Utils.arrayList, writes it back to TinyDB under "Calculation" and
 * refreshes the adapter held by Main2Activity. A tap opens FullFrame_Activity with the URI and
 * shows an interstitial.
 */
package solnovik.photocallerscreen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import solnovik.photocallerscreen.activity.Main2Activity;
import solnovik.photocallerscreen.util.TinyDB;
import solnovik.photocallerscreen.util.Utils;

import java.util.ArrayList;

/**
 * Lists the frame images as URI strings and lets the user open one full screen or delete one.
 * Deleting edits Utils.arrayList, not frameList directly.
 */
public class FrameAdapter extends RecyclerView.Adapter<FrameAdapter.ProductViewHolder> {
	/**
	 * Created again on each confirmed delete.
	 */
	TinyDB tinyDB;
	ArrayList<String> frameList;
	private Context mCtx;
	private Activity activity;

	public FrameAdapter(Context mCtx, ArrayList<String> frameList,Activity activity) {
		this.mCtx = mCtx;
		this.frameList = frameList;
		this.activity = activity;
	}

	@Override
	public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Inflated without a parent, so the item root's XML layout parameters aren't applied.
		View view = LayoutInflater.from(mCtx).inflate(R.layout.frame_item, null);
		return new ProductViewHolder(view);
	}

	@Override
	public void onBindViewHolder(ProductViewHolder holder, final int position) {
		// Positions 0 to 11 hold the 12 bundled frames and can't be removed; with 14 items, only
		// positions 12 and 13 show the control.
		if (position>11){
			holder.img_remove.setVisibility(View.VISIBLE);
		}else {
			holder.img_remove.setVisibility(View.GONE);
		}
		holder.imageView.setImageURI(Uri.parse(frameList.get(position)));
		holder.img_remove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					builder = new AlertDialog.Builder(activity, android.R.style.Theme_Material_Dialog_Alert);
				} else {
					builder = new AlertDialog.Builder(activity);
				}
				builder.setCancelable(true);
				builder.setTitle("delete image")
						.setMessage("Are you sure you want delete image?")
						.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								try {
									// The key is cleared and rewritten with the whole list, so the
									// stored copy matches memory after the removal.
									Utils.arrayList.remove(position);
									tinyDB = new TinyDB(mCtx.getApplicationContext());
									tinyDB.remove("Calculation");
									tinyDB.putListString("Calculation",Utils.arrayList);
									// Refreshes the static adapter on Main2Activity, which need
									// not be this instance.
									Main2Activity.frameAdapter.notifyDataSetChanged();
								} catch (Exception e) {
									// Any failure, such as a position past the list's end, is
									// printed and otherwise ignored.
									e.printStackTrace();
								}
							}
						})
						.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})
						.setIcon(android.R.drawable.ic_dialog_alert)
						.show();
			}
		});
		holder.imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mCtx.getApplicationContext(),FullFrame_Activity.class);
				// The extra is read from Utils.arrayList at the bound position, not from
				// frameList.
				intent.putExtra("bg_frame",Utils.arrayList.get(position));
				// Needed because the start goes through mCtx, which need not be an activity
				// context.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mCtx.startActivity(intent);

				Main2Activity.showAdmobInterstitial();
			}
		});
	}

	@Override
	public int getItemCount() {
		return frameList.size();
	}

	class ProductViewHolder extends RecyclerView.ViewHolder {

		ImageView imageView,img_remove;
		public ProductViewHolder(View itemView) {
			super(itemView);
			imageView = itemView.findViewById(R.id.img_item);
			img_remove =  itemView.findViewById(R.id.img_remove);
		}
	}
}
