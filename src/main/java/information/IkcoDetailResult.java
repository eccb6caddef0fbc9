/*
 * Finds one entry by the "CODE" extra in the list that list() returns and fills the detail views.
 * When nothing matches, it hides the detail block and shows the not-found view instead. Subclasses
 * change only title, codeLabel and list, so the lookup and layout in onCreate are shared.
 */
package information;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import ir.landatix.isaco.BaseClass;
import ir.landatix.isaco.R;

import java.util.List;

import utility.AgentEntity;
import utility.Template;

/**
 * One agent of the list IkcoShowResult showed, by its code (extra "CODE"): name, code, phone,
 * province, city and address.
 */
public class IkcoDetailResult extends BaseClass {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.agentdetail);
		((TextView) findViewById(R.id.textView2)).setText(title());

		String code = getIntent().getStringExtra("CODE");
		List<AgentEntity> list = list();
		AgentEntity agent = null;
		// A linear scan that stops at the first match. A null list or a missing extra leaves agent
		// null, which leads to the not-found view.
		for (int i = 0; list != null && i < list.size() && agent == null; i++) {
			if (list.get(i).getCode().equals(code))
				agent = list.get(i);
		}
		if (agent == null) {
			findViewById(R.id.detail).setVisibility(View.GONE);
			findViewById(R.id.notfound).setVisibility(View.VISIBLE);
			return;
		}
		((TextView) findViewById(R.id.agentname)).setText(agent.getName());
		((TextView) findViewById(R.id.agentcode)).setText(getString(codeLabel()) + agent.getCode());
		((TextView) findViewById(R.id.agenttel)).setText(agent.getTel());
		((TextView) findViewById(R.id.agentplace)).setText(agent.getProvinceName() + " " + agent.getCityName());
		((TextView) findViewById(R.id.agentaddress)).setText(agent.getAddress());
	}

	int title() {
		return R.string.st_agent_all;
	}

	int codeLabel() {
		return R.string.st_agent;
	}

	List<AgentEntity> list() {
		return Template.getAgentList(this);
	}
}
