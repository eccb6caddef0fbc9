/*
 * Shows one vehicle's picture and a list of its downloadable items, and opens the tapped item's
 * link in a viewer chosen by the system. The integer extra "ID" from the launching intent is the
 * one index that ties everything together: it picks the picture in onCreate, and in download() it
 * picks both the row of title strings and the matching row of link strings. onCreate must set
 * mInflater, container and btnDownload before download() runs, because download() uses all three.
 * Each call to download() rebuilds the list from scratch and swaps it into the container, so a
 * repeat click just shows the same list again.
 */
package tabview;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import androidx.core.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import ir.landatix.isaco.BaseClass;
import ir.landatix.isaco.R;

import java.util.ArrayList;

/**
 * Activity for a single vehicle, chosen by the "ID" intent extra. The picture table, the title
 * table and the link table are parallel, 24 rows each, so valid IDs run from 0 to 23 and a given
 * index must mean the same vehicle in all three.
 */
public class TabLayoutActivity extends BaseClass {

	/**
	 * Button that shows the download list. download() marks it selected, and onCreate wires its
	 * click to download().
	 */
	ImageView btnDownload;

	/**
	 * Records the tab currently shown; download() sets it to 'd'.
	 */
	char tab;
	/**
	 * id holds the "ID" extra read in onCreate and indexes the picture table. tid gets a copy of
	 * that same value.
	 */
	int id, tid;
	/**
	 * These belong to each instance and are set in its own onCreate. download() reads both, so
	 * they must be set before its first call.
	 */
	LayoutInflater mInflater;
	ViewGroup container;

	/**
	 * Static, so every instance shares this one slot, and each onCreate overwrites it with the
	 * application context.
	 */
	public static Context context;

	/**
	 * Builds the screen in this order: layout, inflater and container, then the picture, then the
	 * first list. The order matters because download() needs the inflater, the container and the
	 * button to be set already.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_layout);
		// The application context is stored in the shared static field and also used to create
		// this instance's inflater.
		context = getApplicationContext();
		mInflater = LayoutInflater.from(context);
		// Every list layout download() builds is placed into this view group, replacing whatever
		// it held before.
		container = (ViewGroup) findViewById(R.id.container);

		btnDownload = (ImageView) findViewById(R.id.btnDownload);

		ImageView image = (ImageView) findViewById(R.id.image);
		Intent a = getIntent();
		// getExtras() returns null when the intent carries no extras at all, and getInt returns 0
		// when the bundle has no "ID" key. With no key, the activity falls back to the first
		// vehicle.
		id = a.getExtras().getInt("ID");
		// Copy of id taken once here; nothing else in this class assigns it.
		tid = id;

		// Picture table, indexed by id. Its 24 entries must stay in the same vehicle order as the
		// downloadtitle and link tables in download(). Reordering or inserting an entry here
		// without doing the same there would pair a picture with another vehicle's downloads.
		Drawable[] pic = new Drawable[] {
				ResourcesCompat.getDrawable(getResources(), R.drawable.denabig,
						null),
				ResourcesCompat.getDrawable(getResources(),
						R.drawable.denaplusbig, null),
				ResourcesCompat.getDrawable(getResources(), R.drawable.runnabig,
						null),
				ResourcesCompat.getDrawable(getResources(),
						R.drawable.sorenelxbig, null),
				ResourcesCompat.getDrawable(getResources(),
						R.drawable.samandsebig, null),
				ResourcesCompat.getDrawable(getResources(),
						R.drawable.samandlxbig, null),
				ResourcesCompat.getDrawable(getResources(),
						R.drawable.bardobig, null),
				ResourcesCompat.getDrawable(getResources(),
						R.drawable.arisanbig, null),
				ResourcesCompat.getDrawable(getResources(),
						R.drawable.p2008big, null),
				ResourcesCompat.getDrawable(getResources(), R.drawable.p508big,
						null),
				ResourcesCompat.getDrawable(getResources(), R.drawable.p301big,
						null),
				ResourcesCompat.getDrawable(getResources(), R.drawable.tzsebig,
						null),
				ResourcesCompat.getDrawable(getResources(), R.drawable.tzsbig,
						null),
				ResourcesCompat.getDrawable(getResources(), R.drawable.tzssdbig,
						null),
				ResourcesCompat.getDrawable(getResources(), R.drawable.parsbig,
						null),
				ResourcesCompat.getDrawable(getResources(), R.drawable.fzfbig,
						null),
				ResourcesCompat.getDrawable(getResources(),
						R.drawable.tondar90big, null),
				ResourcesCompat.getDrawable(getResources(),
						R.drawable.tondarpickupbig, null),
				ResourcesCompat.getDrawable(getResources(),
						R.drawable.capturebig, null),
				ResourcesCompat.getDrawable(getResources(),
						R.drawable.kizashibig, null),
				ResourcesCompat.getDrawable(getResources(),
						R.drawable.vitarabig, null),
				ResourcesCompat.getDrawable(getResources(),
						R.drawable.haimas7big, null),
				ResourcesCompat.getDrawable(getResources(),
						R.drawable.haimas5big, null),
				ResourcesCompat.getDrawable(getResources(),
						R.drawable.h30crossbig, null) };
		// An id outside 0 to 23 throws ArrayIndexOutOfBoundsException here, before any list is
		// built.
		image.setImageDrawable(pic[id]);

		// Default View
		download();

		// Every click runs the whole download() again: it re-reads the resources, re-inflates the
		// layout and replaces the container's contents. Nothing is cached between clicks.
		btnDownload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				download();
			}
		});

	}

	// Show Download
	private void download() {
		// Sets the tab state and the button highlight first, then builds and shows the list.
		tab = 'd';
		btnDownload.setSelected(true);

		// Inflated with a null parent, so the root's layout_ attributes from XML are not applied.
		// The view is added later with addView's default parameters.
		View myLayout = mInflater.inflate(R.layout.download_layout, null);

		// Title rows loaded from string-array resources, one row per vehicle, in the same order as
		// the picture table and the link table. The titles in row b become the visible list
		// entries. The entry at position p is paired with link[b][p], so each title row must have
		// no more entries than its link row.
		final String downloadtitle[][] = {
				getResources().getStringArray(R.array.dena_download),
				getResources().getStringArray(R.array.denaplus_download),
				getResources().getStringArray(R.array.runa_download),
				getResources().getStringArray(R.array.soren_download),
				getResources().getStringArray(R.array.samandse_download),
				getResources().getStringArray(R.array.samandlx_download),
				getResources().getStringArray(R.array.bardo_download),
				getResources().getStringArray(R.array.arisan_download),
				getResources().getStringArray(R.array.p2008_download),
				getResources().getStringArray(R.array.p508_download),
				getResources().getStringArray(R.array.p301_download),
				getResources().getStringArray(R.array.p207_download),
				getResources().getStringArray(R.array.p206_download),
				getResources().getStringArray(R.array.p206sd_download),
				getResources().getStringArray(R.array.pars_download),
				getResources().getStringArray(R.array.p405_download),
				getResources().getStringArray(R.array.tondar_download),
				getResources().getStringArray(R.array.tondarpickup_download),
				getResources().getStringArray(R.array.capture_download),
				getResources().getStringArray(R.array.kizashi_download),
				getResources().getStringArray(R.array.vitara_download),
				getResources().getStringArray(R.array.haimas7_download),
				getResources().getStringArray(R.array.haimas5_download),
				getResources().getStringArray(R.array.h30cross_download), };

		// Each of the following arrays holds one vehicle's download URLs, in the same order as
		// that vehicle's titles in its string-array resource. Row lengths vary, from 2 (haimas5)
		// to 8 (tondar), so a title resource and its link row have to change together.
		String[] dena = {
				"http://www.downloads.example/Download.aspx?id=ICqRplLUp2Q%3d&name=pzKZLMYIiVjUjVtHM7Rhvw%3d%3d",
				"http://www.downloads.example/Download.aspx?id=ObOafK8i%2fgc%3d&name=abwKiUTQmn0A25ZvfEi2JA%3d%3d",
				"http://www.downloads.example/Download.aspx?id=VCGkjtukDnY%3d&name=FIiS7EmlbD3m8HyadLR4qRAcb2U4qefG",
				"http://www.downloads.example/Download.aspx?id=NuoNOEjho4g%3d&name=UdxSHIJKgdavttFTkWx3TLgef8Zoa5OQp0rN0M%2beocC2Q4lwCiSGVQ%3d%3d",
				"http://www.downloads.example/Download.aspx?id=k4rKcNeZt2c%3d&name=NJHa2Fci%2bZyRhbE2ZZzidX7yPrvNpOw%2ftMfBVvUPfqdKNUBnbdMLG9v%2fsTZTgpdU",
				"http://www.downloads.example/Download.aspx?id=RT1OkPnprck%3d&name=NJHa2Fci%2bZxpaiYzBnT5NeqBeKluO9mPJJtCw6hc%2fhAfGyCJEWC39OWQtuZmyaQh", };

		String[] denaplus = {
				"http://www.downloads.example/Download.aspx?id=LERfJK7Xvzg%3d&name=LBhkVLIM%2br%2buw7pCZM7PPPcbxWdrk%2bBZ",
				"http://www.downloads.example/Download.aspx?id=gdZs0IH1Lmo%3d&name=LBhkVLIM%2br%2fD%2fpClW9F5bg%3d%3d",
				"http://www.downloads.example/Download.aspx?id=2TWBNkj6uC4%3d&name=LBhkVLIM%2br9jkCFlouXzxomBxI5w%2f0%2bU",
				"http://www.downloads.example/Download.aspx?id=FpTlZDznhls%3d&name=LBhkVLIM%2br9IdvPcnyRsbMTzZLiVAOyAcxLqhMMDlsTtVRIlu8sqhdz81lm8aGcy",
				"http://www.downloads.example/Download.aspx?id=HLaFvKeme%2fo%3d&name=LBhkVLIM%2br%2fKqk3YF0ypDOrMrX7mx9Yf7JtfsQYVHxULaZ75RBz6P23hG4GIwBPl" };

		String[] runna = {
				"http://www.downloads.example/Download.aspx?id=b%2b7gGbxZJzA%3d&name=Zjtr9qrf1qLx%2b3RluyrcOO6%2fChE9R3lJ",
				"http://www.downloads.example/Download.aspx?id=u3ybD3eNkVs%3d&name=Zjtr9qrf1qJZ4ZFfRLpy9A%3d%3d",
				"http://www.downloads.example/Download.aspx?id=U8QZsXd6b%2fo%3d&name=Zjtr9qrf1qIAj0Lj8QvOTB9uPeGPUyJ6",
				"http://www.downloads.example/Download.aspx?id=uM5I1sfZhPQ%3d&name=Zjtr9qrf1qKx19k6zz0Eo170QwV1CIDV7kcn9j9SJXfrf01c47ftSYIrLkzPd1pm" };

		String[] soren = {
				"http://www.downloads.example/Download.aspx?id=co192jA5pPk%3d&name=JmXH8%2frojC8FoW%2b1zvOpBqlvVeMMKJfg",
				"http://www.downloads.example/Download.aspx?id=lvXhLBx7888%3d&name=JmXH8%2frojC8FoW%2b1zvOpBtN3sEv0xcTVqC8fZrS4s4g%3d",
				"http://www.downloads.example/Download.aspx?id=QNxAykw%2feHk%3d&name=JmXH8%2frojC8FoW%2b1zvOpBuHm8JJAaKlIQGnlMJUg%2bdLXMiJeo4fk5LiTxKSVdfdbPR0pT7hbJjCmBKNDVO3wbg%3d%3d",
				"http://www.downloads.example/Download.aspx?id=tIlvXGdTYP8%3d&name=JmXH8%2frojC8FoW%2b1zvOpBqGd2KXUPokBMtc938qlLl8X0IpFNKJ5IHl0Xcf6T%2foPQbfWhbuFgwQ%3d" };

		String[] samandse = {
				"http://www.downloads.example/Download.aspx?id=IWj9fleq9xk%3d&name=Fz%2fKr4TwGepcCWSlMeb%2fS5YKoSX25pcr",
				"http://www.downloads.example/Download.aspx?id=JVomSyfeh2k%3d&name=Fz%2fKr4TwGeq%2f9rHUpyXQI4L%2bCLWIEa8FRRcwB%2fhk%2fPo%3d",
				"http://www.downloads.example/Download.aspx?id=4AWYw30Fgak%3d&name=Fz%2fKr4TwGeqF%2byCO1jAfUZyUdTsOfp91b3HVgT2FjNdIZIMNQxVY9MFB8TDhvE9NrjXYorueJWKIEsGuszkIw01KR4n0iOul" };

		String[] samandlx = {
				"http://www.downloads.example/Download.aspx?id=CQ8Nzo9%2bAvo%3d&name=Fz%2fKr4TwGeowKdt7ZrV9JwZ5qkrJEpUk",
				"http://www.downloads.example/Download.aspx?id=YDVoFJh%2ft18%3d&name=Fz%2fKr4TwGeqiddnMaiGb9tWpcHolhwZ%2b",
				"http://www.downloads.example/Download.aspx?id=r43MuNsVv3Y%3d&name=Fz%2fKr4TwGeq9vK8eb7XcnAwD2ZLJio3OWXM3lzp3sJo%3d",
				"http://www.downloads.example/Download.aspx?id=mq7F9HCOZTo%3d&name=Fz%2fKr4TwGeqguG%2ftpOBOLCEHgW%2bLKSMjV%2baZ9WBeaWIxQSO6pZBoTWCN0His%2fyAnxNC%2bbvfjLfk%3d" };

		String[] bardo = {
				"http://www.downloads.example/Download.aspx?id=PozbSX8GJVs%3d&name=fhOfuoCUPPb1wOkeoRS2CI7WpE4ZoiNy",
				"http://www.downloads.example/Download.aspx?id=RzUAj6renyw%3d&name=fhOfuoCUPPb7bTs4pgeF21zEhSY25904",
				"http://www.downloads.example/Download.aspx?id=pqrGBO4%2fvZo%3d&name=fhOfuoCUPPb2EYKJMJ5yFVpPNove0NZD",
				"http://www.downloads.example/Download.aspx?id=RrJNpPiWvd0%3d&name=fhOfuoCUPPbrvvyV3jE9pvFIAYS3dtSx3vpif7AYaU7RUyDSlwr5ue6laIjP3IoZ4a81slyqW8E%3d" };

		String[] arisan = {
				"http://www.downloads.example/Download.aspx?id=Z0OEh9E%2fwLA%3d&name=QtBPnvMR3F5UKgOspK3Cxeg72ggznA%2fdYI35cD1P4lU%3d",
				"http://www.downloads.example/Download.aspx?id=NVORlKmk9dY%3d&name=QtBPnvMR3F5UKgOspK3CxWimGXQ3OPYYVl3okkF2Pmo%3d",
				"http://www.downloads.example/Download.aspx?id=u8vtZZATNsU%3d&name=QtBPnvMR3F5UKgOspK3Cxac5ydYVM%2bO8t41UKxzCDQsbTFDo45DfSw%3d%3d",
				"http://www.downloads.example/Download.aspx?id=57lgFjMv68s%3d&name=QtBPnvMR3F5UKgOspK3CxRi5tiwbCp9zr65%2f3LfNDQ9%2b7nj%2fD2eJRpMrWoJXqGym9xX6FWMgETyoorM%2b0woFpA%3d%3d" };

		String[] p2008 = {
				"http://www.downloads.example/Download.aspx?id=HL9fg06%2fGxY%3d&name=LciyDB0Bqc%2fjQMyKoJnwJSTmPy9479yH",
				"http://www.downloads.example/Download.aspx?id=w9Y2aXezmWI%3d&name=LciyDB0Bqc%2bYsax%2bPQPM6CTsy1ixJBBg",
				"http://www.downloads.example/Download.aspx?id=0FWgR2PFY7g%3d&name=LciyDB0Bqc8r6Uht0pe1v9CgC8CSL68i%2fS%2b4uEgkfk0%3d",
				"http://www.downloads.example/Download.aspx?id=dLpUJPCkuJQ%3d&name=LciyDB0Bqc8xmgKPq5cfPsCaFBrPRoiprhTPLMiDSfYEw3lJHTtRUdy6qgbuyjIMqdhKYTysiKA%3d" };

		String[] p508 = {
				"http://www.downloads.example/Download.aspx?id=IlFLKMMKWBo%3d&name=ecVmCBepD1WxJU60VhS%2fvZGj2hKK5AAh",
				"http://www.downloads.example/Download.aspx?id=6X3q6Uvy6Jg%3d&name=ecVmCBepD1XxYWFoKCKqq5t%2b5jpUg7BS",
				"http://www.downloads.example/Download.aspx?id=Nn3DrFEKjp0%3d&name=ecVmCBepD1WQIpbYWfvYkMpU2pfN1FqERYhzZav7OwE%3d",
				"http://www.downloads.example/Download.aspx?id=U%2b%2bmJytPOIE%3d&name=ecVmCBepD1WOVO470UZB67JG7rmj%2fipOmLS57u6DfyKSPe7FUbdxynHTP7SByVTplKqMSzhpFCc%3d" };

		String[] p301 = {
				"http://www.downloads.example/Download.aspx?id=4CAHuROYG7A%3d&name=1XnK0HkxHZ0Mm0Tf2RPPkxq4f6OfqbHj",
				"http://www.downloads.example/Download.aspx?id=lLO8lkft4jU%3d&name=1XnK0HkxHZ30K0Nvw047bkVpjsmTS7S6",
				"http://www.downloads.example/Download.aspx?id=0yIm1k4yrOM%3d&name=1XnK0HkxHZ0rynni%2fsezHHCVQwYaBApc",
				"http://www.downloads.example/Download.aspx?id=aJbCOVWniMU%3d&name=1XnK0HkxHZ2njjpHaLdrglAsEbwtloMoIsd2%2fNJmdkNorYCEPyv8pmxh5vfuq7Fp0TZw1lI1yXc%3d" };

		String[] p207 = {
				"http://www.downloads.example/Download.aspx?id=eeNrNZQcD2U%3d&name=ac56JKBaKaCf3Z7O3NAYWz%2fnOQN8ZVPc",
				"http://www.downloads.example/Download.aspx?id=LYEECjD9ldY%3d&name=ac56JKBaKaD4eryr4clDTistpvNd8YPJ",
				"http://www.downloads.example/Download.aspx?id=GjJomBI2IpA%3d&name=ac56JKBaKaB3I9%2b%2fsEyq8jeaLh83CO1AvbFdSvqNrlA%3d",
				"http://www.downloads.example/Download.aspx?id=B3o6nIXaqB4%3d&name=ac56JKBaKaAGexw1t4Qo%2fJ6c3Rm7TkcZSITMe9W9lam%2f9Z4D%2bvi9Yla5IP9IRwVcjDWIhVXDP%2bnnAp9Ciq26J7qjnUaca04S" };

		String[] p206 = {
				"http://www.downloads.example/Download.aspx?id=k7PYl4KBliE%3d&name=LciyDB0Bqc%2borwx23UiKmcRZ2y9BPFSm",
				"http://www.downloads.example/Download.aspx?id=bAC6lSg%2bUqA%3d&name=LciyDB0Bqc8d8ePOCYx8su8aGg13ldMU",
				"http://www.downloads.example/Download.aspx?id=lrcR3NxhPwI%3d&name=LciyDB0Bqc%2fNLVat5W8NbxqFlGeSVg9k",
				"http://www.downloads.example/Download.aspx?id=nE1rouhx4oY%3d&name=LciyDB0Bqc%2fVUiD2z6oGyj0N4saytCirhTSs3GtmrxCreMmmjtPIqGvIHoAwekcXJbxoBTegw%2bY%3d" };

		String[] p206sd = {
				"http://www.downloads.example/Download.aspx?id=HfGSTfqrpAg%3d&name=LciyDB0Bqc%2forUbqWNRVxrlwOwh7sY8r",
				"http://www.downloads.example/Download.aspx?id=wh0aJuK%2bdTY%3d&name=LciyDB0Bqc85Sw6geY2r2uc0X5GSrov%2b",
				"http://www.downloads.example/Download.aspx?id=JI5W71GYlXQ%3d&name=LciyDB0Bqc9NHxvz%2fkbeq6k%2fxNyiGSRtG%2bNvNW7PxBI%3d",
				"http://www.downloads.example/Download.aspx?id=vvXdkK5E%2fqM%3d&name=LciyDB0Bqc%2bMdxuhAALWirlWR9iGW0WKTmjIWWmMKiD9G5AMxHK3sGiZ4bfdwqE2Jt50qXLppjE%3d" };

		String[] pars = {
				"http://www.downloads.example/Download.aspx?id=SPTAD5cG3Y0%3d&name=iNfmVTd6BR7%2fRzkpOe%2by7w6eDxflx8M%2fwfibZJ%2b%2fhCM%3d",
				"http://www.downloads.example/Download.aspx?id=okV6Zg%2bCOEs%3d&name=iNfmVTd6BR7%2fRzkpOe%2by74l%2fkYM%2b49gZ",
				"http://www.downloads.example/Download.aspx?id=MXZqbmyoOks%3d&name=iNfmVTd6BR7%2fRzkpOe%2by73IQqBGp1WxL6eYjJ83wQx4%3d",
				"http://www.downloads.example/Download.aspx?id=H567EoxXXm4%3d&name=iNfmVTd6BR7%2fRzkpOe%2by71WoZ80ezl%2bXvs1zFMD%2bbtJkBKL70lAqdPADNpNjKaE82QQ5OQh91Dc%3d" };

		String[] p405 = {
				"http://www.downloads.example/Download.aspx?id=ei2Vu%2bp6YRI%3d&name=yVYdXRS1bejL%2bnNVOAjV2eQuczERjG1q",
				"http://www.downloads.example/Download.aspx?id=C4W%2bwxI2npI%3d&name=yVYdXRS1behdvBcGrjr4NUxEG4Giq1m6",
				"http://www.downloads.example/Download.aspx?id=yaYWXm2Siqk%3d&name=yVYdXRS1behlgvlt0TA4mkL4urR1%2fpY0",
				"http://www.downloads.example/Download.aspx?id=h%2fn1kCAKHi4%3d&name=yVYdXRS1beizG61kzVIWLLbWJ1zr5P2Lnr1Z1pa4O7fsUVLoaQEvUKHyIAFs8RupwR%2big0j%2bt5s%3d" };

		String[] tondar = {
				"http://www.downloads.example/Download.aspx?id=gIgTgRHyNqw%3d&name=VRclGiDRTONzwTaD9kCkJ83v22drJwau",
				"http://www.downloads.example/Download.aspx?id=g8ITv7E8kVU%3d&name=VRclGiDRTOMWRA8SfbNK1yBR%2bBwUrldU",
				"http://www.downloads.example/Download.aspx?id=FixM7XnkP%2fY%3d&name=VRclGiDRTOMA7DzO7OKRA%2b1jZvsTkLnMUBr0%2feKZ0DU%3d",
				"http://www.downloads.example/Download.aspx?id=IhQcaJJuFy8%3d&name=VRclGiDRTONwVLNAZ9rkYhREW10wPWzxIDddL7V%2fK5ifN5feyRKGaqq5OS%2bktVW8Umah6KQenPexVca%2fFsrrXQ%3d%3d",
				"http://www.downloads.example/Download.aspx?id=L5IZEG%2fjbjE%3d&name=VRclGiDRTONS5cAJmN3PvM7CPtOURHRzuA0j8nhyZ1kre1HcqooF2Zqcw7wKC9yh",
				"http://www.downloads.example/Download.aspx?id=9BGfSpIkcbc%3d&name=VRclGiDRTONwVLNAZ9rkYhREW10wPWzxqzP6SkfPZoUuglRugbTWVPockLskX8ABLzUX3J22Er0%3d",
				"http://www.downloads.example/Download.aspx?id=ExQEcG6r8yg%3d&name=VRclGiDRTONwVLNAZ9rkYhREW10wPWzxqzP6SkfPZoUuglRugbTWVPockLskX8ABegVSGoGAkNP63Xe%2bJkk0TXa42B1e2NL4",
				"http://www.downloads.example/Download.aspx?id=O9eD0jugM2A%3d&name=VRclGiDRTONuwxbevUqPdIa%2fJ8CL407xnnSnR8Iw0JWeaMw6MnC9nI%2fsaopkesyT" };

		String[] tondarpickup = {
				"http://www.downloads.example/Download.aspx?id=AGmLonO6408%3d&name=SF5zjzhqEUKGnd0z9DNxNjhN7JVYXc%2b8T9nPXamrwCY%3d",
				"http://www.downloads.example/Download.aspx?id=FToTPPHhp7w%3d&name=SF5zjzhqEUKGnd0z9DNxNhBG%2bMnXeVNzRnjr9HUCJ6c%3d",
				"http://www.downloads.example/Download.aspx?id=O5tskP%2f4EBk%3d&name=SF5zjzhqEUKGnd0z9DNxNh%2bOWDpz5Y%2bi8hmuvpp081V37jmrEF1DAw%3d%3d" };

		String[] captur = {
				"http://www.downloads.example/Download.aspx?id=ocVte2GFdSU%3d&name=cb5qOIcpz46xC7Law7v%2fDCiT09NfmVvi",
				"http://www.downloads.example/Download.aspx?id=Zsj%2fkA15auA%3d&name=cb5qOIcpz45ESUVaVUfczg%3d%3d",
				"http://www.downloads.example/Download.aspx?id=ypI1XTXKXao%3d&name=cb5qOIcpz44MjITExenBO7BZibl2kZBw",
				"http://www.downloads.example/Download.aspx?id=SOy4kSIYmrg%3d&name=cb5qOIcpz46lCh%2fOyXZ%2bpPWRTyoPNnTBnVv2Rno1WxlZJ6LUHrA8uux4NsDyjpZO",
				"http://www.downloads.example/Download.aspx?id=sBJu9NAOOKY%3d&name=cb5qOIcpz46uwF1DCEuYSOG0lwQWvBsGFrE42TDiOZs0zTSy8Q2Imyfvrw6QFo85zv%2few%2fOtkDrHG8M5NYUq7w%3d%3d",
				"http://www.downloads.example/Download.aspx?id=0tCptLobPHY%3d&name=cb5qOIcpz47M%2fRKEi6MTIQn4zcUDuaHLoc4KU6vKvhpIPzfqFw069ym6eUsDg%2f6J" };

		String[] kizashi = {
				"http://www.downloads.example/Download.aspx?id=zqx4e4lTvuE%3d&name=TDhP83vLKZnzu8Qmc5ab05%2fSc8BSLaxmB%2b9UBG15Ts9H7VuEDVFiCQ%3d%3d",
				"http://www.downloads.example/Download.aspx?id=pyttqbFpbYE%3d&name=TDhP83vLKZnzu8Qmc5ab05%2fSc8BSLaxm1lBG3DsVS3IUPNKNSX6J7A%3d%3d",
				"http://www.downloads.example/Download.aspx?id=e6m%2bl945KEc%3d&name=TDhP83vLKZnzu8Qmc5ab05%2fSc8BSLaxmVYPO7NgZBGYQBu36GCUNNQ%3d%3d" };

		String[] vitara = {
				"http://www.downloads.example/Download.aspx?id=aGMTmd%2fN4Lc%3d&name=TDhP83vLKZkPmKRAiPdgADoQhxuGUFqKZE48EfC6JlmLNaNfiKHK5eB4tOoRqPed",
				"http://www.downloads.example/Download.aspx?id=%2fEzZeRIYsaA%3d&name=TDhP83vLKZkPmKRAiPdgADoQhxuGUFqKZE48EfC6Jllqx0e22ZLQnwlViSn3ccym",
				"http://www.downloads.example/Download.aspx?id=Zun69lut0WY%3d&name=TDhP83vLKZkPmKRAiPdgADoQhxuGUFqKZE48EfC6Jlme3iZ%2f8PFLR8MPFP1i0%2bGtbkpWv6sd4xI%3d",
				"http://www.downloads.example/Download.aspx?id=4aZ2WYKBGFU%3d&name=TDhP83vLKZkPmKRAiPdgADoQhxuGUFqKZE48EfC6Jln7%2bdmC%2bCEaBpVA2vL0slie6OYmI8qGMN2nLMdwEZjSQu0mn5OEjAGTUuQhVVwCcwk%3d" };

		String[] haimas7 = {
				"http://www.downloads.example/Download.aspx?id=87e%2fwDliG%2bI%3d&name=HfEK08x8pNNaUnjJ92LFQdQJviAn%2fbh0",
				"http://www.downloads.example/Download.aspx?id=sZGXakUdCN0%3d&name=HfEK08x8pNNVH7nsyCOAW2yG3MRKqLgo",
				"http://www.downloads.example/Download.aspx?id=iTJ%2feJzE97Y%3d&name=HfEK08x8pNNpTkIjiygcMGyOwNj%2bF4KfrEAOFopgF2M%3d",
				"http://www.downloads.example/Download.aspx?id=DSd71e6CNk0%3d&name=HfEK08x8pNORStCKbDhNn5zeMqOFNBSrFZmjVRF7CFeo3e76N%2bDO4A614w9N5I%2f2YSkNCIOsiPq0cBdUS%2fOofg%3d%3d",
				"http://www.downloads.example/Download.aspx?id=FYNrh6sirDM%3d&name=HfEK08x8pNOrAcPZjw2haaNP%2b%2fqVR9EmIwqzMrccwLPjW93SJcBvXOvEZIBjKm6IMF5eYRq2TUQ%3d" };

		String[] haimas5 = {
				"http://www.downloads.example/Download.aspx?id=phwOl5ZXcAo%3d&name=fpyGrrJAh5QuOg%2feDwUpnfhiUNLK3rjm",
				"http://www.downloads.example/Download.aspx?id=B%2bvKs8FsYp8%3d&name=fpyGrrJAh5QweKKJqQMV4ktcvLK%2bLJGzuVGnKqdfAxw%3d" };

		String[] h30cross = {
				"http://www.downloads.example/Download.aspx?id=ibK3%2bXNscps%3d&name=i0Ao5RsoKA0mDmwrsUR6oTo%2fBTxOyarm",
				"http://www.downloads.example/Download.aspx?id=oe28Q4Z6LvU%3d&name=i0Ao5RsoKA0NgKFKQTaJU4DhPkbQqJ37",
				"http://www.downloads.example/Download.aspx?id=GoDcQokKmDA%3d&name=i0Ao5RsoKA11nUqB9ptnSA4zzK5vD4Nz",
				"http://www.downloads.example/Download.aspx?id=WYncL9VRs3Y%3d&name=i0Ao5RsoKA1DYhyMohFxYTdrfQ3XKHmIca5%2bGFnC%2fL5EgPJYqjmrDRZ8UQ7tXUaey9j9qfbNNAc%3d" };

		// Link table, 24 rows in the same vehicle order as downloadtitle and the picture table.
		// For example, index 2 selects pic[2] (runnabig), downloadtitle[2] (runa_download) and
		// link[2] (runna, 4 URLs).
		String[][] link = { dena, denaplus, runna, soren, samandse, samandlx,
				bardo, arisan, p2008, p508, p301, p207, p206, p206sd, pars,
				p405, tondar, tondarpickup, captur, kizashi, vitara, haimas7,
				haimas5, h30cross, };

		// The ID is read again from the intent, here with getIntExtra's default of 0, rather than
		// taken from the id field. Both read the same "ID" key, so for one intent they give the
		// same value. The local b is captured by the click listener below, so it must stay
		// effectively final.
		Intent i = getIntent();
		int b = i.getIntExtra("ID", 0);

		ListView listview = (ListView) myLayout.findViewById(R.id.listview);
		// An ID outside 0 to 23 fails here with ArrayIndexOutOfBoundsException.
		String[] values = downloadtitle[b];

		// The titles are copied in order into a list, so the row position the adapter reports
		// equals the index into both values and link[b].
		final ArrayList<String> list = new ArrayList<String>();

		for (int a = 0; a < values.length; ++a) {
			list.add(values[a]);
		}

		// Each row uses the list_item layout, with the title shown in its detail TextView. An
		// empty title array gives an empty list and no clickable rows.
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.list_item, R.id.detail, list);

		listview.setAdapter(adapter);
		// The previous content is cleared before the new layout is added, so repeat clicks swap
		// the view in place instead of stacking copies.
		container.removeAllViews();
		container.addView(myLayout);
		// The listener is set after the view is attached. It reads link[b] from the arrays
		// captured by this particular call of download(). Its id parameter is the row id and
		// shadows the field of the same name.
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				// Open the selected download link in the browser
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link[b][position]));
				// Uri.parse does not check the string. If no installed app can handle ACTION_VIEW
				// for the URI, startActivity throws ActivityNotFoundException. A position past the
				// end of link[b] throws ArrayIndexOutOfBoundsException before the intent is built.
				startActivity(browserIntent);
			}
		});
	}

}
