/*
 * A search screen. onCreate first fills the place tables from bundled XML when they are empty,
 * then binds the ostan spinner to every stored State. Each ostan choice reloads the shahr spinner
 * with that State's cities. Pressing search sends the chosen ids and the typed code to the screen
 * from resultScreen. title, resultScreen and noCode are the hooks that subclasses override.
 */
package information;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import database.City;
import database.ISACODBAdapter;
import database.State;

import ir.landatix.isaco.BaseClass;
import ir.landatix.isaco.R;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import utility.Template;

/**
 * Agent search: a province and city, or an agent code. The matches are listed by IkcoShowResult
 * (extras ostan, shahr and agent; an empty agent means the search by place).
 */
public class IkcoList extends BaseClass {

	Spinner ostan, shahr;
	EditText code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.agentsearch);
		((TextView) findViewById(R.id.textView2)).setText(title());

		ISACODBAdapter isaco = new ISACODBAdapter(this);
		// Must run before getAllStates below; otherwise a first launch would show an empty ostan
		// spinner.
		fillPlaces(this, isaco);
		ostan = (Spinner) findViewById(R.id.ostan);
		shahr = (Spinner) findViewById(R.id.shahr);
		code = (EditText) findViewById(R.id.agentcode);
		ostan.setAdapter(new ArrayAdapter<State>(this, android.R.layout.simple_spinner_dropdown_item, isaco.getAllStates()));
		ostan.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				State state = (State) parent.getItemAtPosition(position);
				// A fresh adapter is opened here because isaco is closed at the end of onCreate,
				// before any selection arrives.
				ISACODBAdapter db = new ISACODBAdapter(IkcoList.this);
				shahr.setAdapter(new ArrayAdapter<City>(IkcoList.this, android.R.layout.simple_spinner_dropdown_item, db.getStateCity(state.getId())));
				db.close();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		isaco.close();

		findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The code is trimmed and passed through Template.persianNumberToEnglishNumber, so
				// an entry of only spaces counts as no code.
				String typed = Template.persianNumberToEnglishNumber(code.getText().toString().trim());
				State state = (State) ostan.getSelectedItem();
				City city = (City) shahr.getSelectedItem();
				Intent intent = new Intent(IkcoList.this, resultScreen());
				// A null selection, as when a spinner has no items, is sent as an empty string.
				intent.putExtra("ostan", state == null ? "" : state.getId());
				intent.putExtra("shahr", city == null ? "" : city.getId());
				// A blank field sends noCode() instead; it is empty here, and a subclass may
				// change it.
				intent.putExtra("agent", typed.length() > 0 ? typed : noCode());
				startActivity(intent);
			}
		});
	}

	/** Footer title. */
	int title() {
		return R.string.st_agent_search;
	}

	/** The screen that lists the matches. */
	Class<?> resultScreen() {
		return IkcoShowResult.class;
	}

	/** The agent extra when no code is typed (IkcoShowResult: empty). */
	String noCode() {
		return "";
	}

	/** Fills the province and city tables from the bundled ostan.xml and shahr.xml while they are empty. */
	static void fillPlaces(Context context, ISACODBAdapter isaco) {
		try {
			// Each table is filled only while its row count is below 1, so later launches skip the
			// XML, and a partly filled table is never topped up.
			if (isaco.numberOfStateRows() < 1) {
				NodeList nList = read(context, "ostan.xml").getElementsByTagName("Ostan");
				for (int i = 0; i < nList.getLength(); i++) {
					Element e = (Element) nList.item(i);
					State state = new State();
					state.setId(e.getAttribute("id"));
					state.setName(e.getAttribute("name"));
					isaco.insertState(state);
				}
			}
			if (isaco.numberOfCityRows() < 1) {
				NodeList nList = read(context, "shahr.xml").getElementsByTagName("shahr");
				for (int i = 0; i < nList.getLength(); i++) {
					Element e = (Element) nList.item(i);
					City city = new City();
					city.setId(e.getAttribute("id"));
					city.setSid(e.getAttribute("sid"));
					city.setName(e.getAttribute("name"));
					isaco.insertCity(city);
				}
			}
		} catch (Exception e) {
			// Any asset, parse or insert failure stops the filling silently. Rows already inserted
			// stay, and the nonzero count then prevents a retry.
			e.printStackTrace();
		}
	}

	private static Element read(Context context, String asset) throws Exception {
		InputStream in = context.getAssets().open(asset);
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
		} finally {
			in.close();
		}
	}
}
