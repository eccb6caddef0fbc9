/*
 * Drives the older price-list screens. PriceList's three rows start PartList, LabourList and
 * BillReport. load acts in place of the WebView: it reads the URL the view was last told to load,
 * fetches that page from the stub server over HTTP, then fires onPageFinished. The bill path runs
 * BillReport's search and checks the intent to BillReportList and the bills kept in Template. It
 * then downloads a bill as isaco.pdf into the files dir, which BillReportWeb either accepts or
 * refuses with a dialog.
 */
package ir.landatix.isaco;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import aftersales.BillReport;
import aftersales.BillReportList;
import aftersales.BillReportWeb;
import aftersales.LabourList;
import aftersales.PartList;
import aftersales.PriceList;
import utility.Template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older generation's price lists: parts catalogue, labour prices, bill reports and their PDFs. */
@RunWith(RobolectricTestRunner.class)
public class OldPriceListTest extends OldCardBase {

    /**
     * The URL from the most recent load call, kept so tests can assert it after load returns.
     */
    private String url;

    /** Plays the screen's WebView: fetches the page it was told to load (kept in url), then reports it finished. */
    private String load(android.app.Activity screen) throws Exception {
        WebView web = screen.findViewById(R.id.webView);
        url = shadowOf(web).getLastLoadedUrl();
        // Robolectric's WebView loads nothing itself, so the page is fetched directly with
        // HttpURLConnection.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        String page;
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            // Decoded as UTF-8 so that Persian words in the page can be matched with contains.
            page = new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
        // Called only after the fetch, in the order a device WebView would report it.
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        return page;
    }

    private PriceList priceList() {
        return Robolectric.buildActivity(PriceList.class).setup().get();
    }

    // J118
    @Test
    public void priceListRowsOpenTheirScreens() {
        PriceList list = priceList();
        // Exactly three rows, one for each class in opens, in the same order.
        assertEquals(3, ((ViewGroup) list.findViewById(R.id.container)).getChildCount());
        Class<?>[] opens = {PartList.class, LabourList.class, BillReport.class};
        for (int i = 0; i < opens.length; i++) {
            row(list, i).performClick();
            assertEquals(opens[i].getName(), started(list));
        }
    }

    // J119
    @Test
    public void partsCatalogueOfMyVin() throws Exception {
        storeCard();
        PriceList list = priceList();
        row(list, 0).performClick();
        PartList parts = Robolectric.buildActivity(PartList.class, next(list)).setup().get();
        String page = load(parts);
        // The stored card's VIN is appended after P7_GCHSS, so storeCard must run first.
        assertEquals(server.url() + "/ords/f?p=200:7:::::P7_GCHSS:" + VIN, url);
        assertTrue(page.contains(VIN));
        assertTrue(page.contains("تسمه تایم"));
    }

    // J120
    @Test
    public void labourPrices() throws Exception {
        PriceList list = priceList();
        row(list, 1).performClick();
        LabourList labour = Robolectric.buildActivity(LabourList.class, next(list)).setup().get();
        String page = load(labour);
        // The labour page takes no VIN, and this test stores no card.
        assertEquals(server.url() + "/ords/f?p=200:3", url);
        assertTrue(page.contains("تعویض کلاچ"));
    }

    /** BillReport from PriceList's row 2, the user in its agent code field. */
    private BillReport billSearch() {
        storeCard();
        PriceList list = priceList();
        row(list, 2).performClick();
        BillReport search = Robolectric.buildActivity(BillReport.class, next(list)).setup().get();
        // Sets the agent code field as the current focus, as it would be after a user typed in it.
        shadowOf(search).setCurrentFocus(search.findViewById(R.id.agentcode));
        return search;
    }

    // J121
    @Test
    public void searchBillReportsByVinAndAgent() {
        BillReport search = billSearch();
        // The VIN field is prefilled from the stored card.
        assertEquals(VIN, ((EditText) search.findViewById(R.id.vin)).getText().toString());
        ((EditText) search.findViewById(R.id.agentcode)).setText("1234");
        search.findViewById(R.id.send).performClick();
        settle(2000);
        Intent list = next(search);
        assertEquals(BillReportList.class.getName(), list.getComponent().getClassName());
        // The typed "1234" is sent as "4001234", with 400 put in front; openABillsPdf types the
        // full "4001234" itself.
        assertEquals("4001234", list.getStringExtra("agent"));
        assertEquals(VIN, list.getStringExtra("vin"));
        // Template holds the bills parsed from the reply in a static list: two entries with
        // different ids, the first coded 9801234.
        assertEquals(2, Template.getBillReportUrlList().size());
        assertEquals("9801234", Template.getBillReportUrlList().get(0).getCode());
        assertNotEquals(Template.getBillReportUrlList().get(0).getId(), Template.getBillReportUrlList().get(1).getId());
    }

    @Test
    public void anUnknownAgentGetsTheServersText() {
        BillReport search = billSearch();
        ((EditText) search.findViewById(R.id.agentcode)).setText("4009999");
        search.findViewById(R.id.send).performClick();
        settle(2000);
        // The server's own error text is shown as a toast, and no next screen is started.
        assertEquals("کد نمایندگی نامعتبر است.", ShadowToast.getTextOfLatestToast());
        assertNull(started(search));
    }

    // J122
    @Test
    public void openABillsPdf() throws Exception {
        BillReport search = billSearch();
        ((EditText) search.findViewById(R.id.agentcode)).setText("4001234");
        search.findViewById(R.id.send).performClick();
        settle(2000);
        BillReportList bills = Robolectric.buildActivity(BillReportList.class, next(search)).setup().get();
        ViewGroup rows = bills.findViewById(R.id.container);
        assertEquals(2, rows.getChildCount());
        // Row 1 shows the agent label followed by the second bill's code, 9905678.
        assertEquals(app.getString(R.string.st_agent) + " : 9905678",
                ((TextView) rows.getChildAt(1).findViewById(R.id.textfa)).getText().toString());
        // The row's download button carries the id 1 set in code, not a resource id.
        rows.getChildAt(1).findViewById(1).performClick();
        settle(3000);
        assertEquals(app.getString(R.string.st_download_complete), ShadowToast.getTextOfLatestToast());
        // The download is saved as isaco.pdf in the files dir; reading it as ASCII is enough to
        // check the header and a plain-text marker.
        String pdf = new String(Files.readAllBytes(new File(app.getFilesDir(), "isaco.pdf").toPath()), StandardCharsets.US_ASCII);
        assertTrue(pdf.startsWith("%PDF"));
        assertTrue(pdf.contains("Repair bill 9905678"));

        // The file is taken as a PDF (no error dialog); drawing its pages needs the device's PDF
        // renderer, which the JVM has not.
        BillReportWeb view = Robolectric.buildActivity(BillReportWeb.class, next(bills)).setup().get();
        // String.valueOf keeps the comparison working if the dialog's message is null; only the
        // wrong-PDF message must be absent.
        assertNotEquals(app.getString(R.string.st_wrong_pdf), String.valueOf(shadowOf(dialog()).getMessage()));
        assertFalse(view.isFinishing());
    }

    @Test
    public void aFileThatIsNoPdfIsRefused() throws Exception {
        // Non-PDF bytes are written to the same file that BillReportWeb opens when started without
        // an intent.
        Files.write(new File(app.getFilesDir(), "isaco.pdf").toPath(), "<html>".getBytes(StandardCharsets.US_ASCII));
        BillReportWeb view = Robolectric.buildActivity(BillReportWeb.class).setup().get();
        assertEquals(app.getString(R.string.st_wrong_pdf), message(dialog()));
        // Accepting the refusal dialog is what finishes the screen.
        accept(dialog());
        assertTrue(view.isFinishing());
    }
}
