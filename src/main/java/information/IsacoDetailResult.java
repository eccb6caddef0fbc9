package information;

import ir.landatix.isaco.R;

import java.util.List;

import utility.AgentEntity;
import utility.Template;

/**
 * One dealer of the list IsacoShowResult showed, by its code (extra "CODE"), as IkcoDetailResult.
 */
public class IsacoDetailResult extends IkcoDetailResult {

	@Override
	int title() {
		return R.string.st_dealer;
	}

	@Override
	int codeLabel() {
		return R.string.st_dealer_desc;
	}

	@Override
	List<AgentEntity> list() {
		return Template.getShopList(this);
	}
}
