package ir.landatix.isaco.adapters;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import ir.landatix.isaco.models.home.News;

import java.util.List;

/**
 * The home banner's pages, one per news item of the list it was given (read again on every
 * notifyDataSetChanged).
 */
public class BannerPagerAdapter extends FragmentStatePagerAdapter {

    private final List<News> news;

    public BannerPagerAdapter(FragmentManager fragmentManager, List<News> news) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.news = news;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return BannerFragment.newInstance(news.get(position));
    }

    @Override
    public int getCount() {
        return news.size();
    }

    /**
     * The list is refilled in place, so every page is rebuilt after a change.
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }
}
