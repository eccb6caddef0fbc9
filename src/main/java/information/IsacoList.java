package information;

import ir.landatix.isaco.R;

/**
 * Dealer search: as IkcoList, the matches listed by IsacoShowResult (which takes the text "null"
 * as no dealer code).
 */
public class IsacoList extends IkcoList {

	@Override
	int title() {
		return R.string.st_dealer_search;
	}

	@Override
	Class<?> resultScreen() {
		return IsacoShowResult.class;
	}

	@Override
	String noCode() {
		return "null";
	}
}
