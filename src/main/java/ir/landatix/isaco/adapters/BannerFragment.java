/*
 * newInstance stores the News as a Serializable in the fragment's arguments, and onCreateView
 * reads it back to fill item_banner. Because the item lives in the arguments rather than in a
 * field, a fragment that the system rebuilds still has its item.
 */
package ir.landatix.isaco.adapters;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import ir.landatix.isaco.R;
import ir.landatix.isaco.models.home.News;

/**
 * One page of the home banner: a news item's title and text.
 */
public class BannerFragment extends Fragment {

    private static final String ARG_NEWS = "news";

    public static BannerFragment newInstance(News news) {
        BannerFragment fragment = new BannerFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_NEWS, news);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.item_banner, container, false);
        News news = (News) requireArguments().getSerializable(ARG_NEWS);
        // With no news item the layout's own texts stay.
        if (news != null) {
            ((TextView) view.findViewById(R.id.banner_title)).setText(news.getTitle());
            ((TextView) view.findViewById(R.id.banner_description)).setText(news.getDescription());
        }
        return view;
    }
}
