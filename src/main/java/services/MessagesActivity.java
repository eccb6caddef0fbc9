/*
 * Stores push messages and lists them with open and delete actions. onCreate saves the message
 * carried in the launching intent's extras to MessageDBAdapter, but only if its id, title and body
 * are all present. It then calls createMenu, which reloads every row from the database and
 * rebuilds the container. createMenu wires each row to MessageDetail and to a confirm-delete
 * dialog. A successful delete calls createMenu again, so the views and messageList are always
 * rebuilt together from the database. The static messageActvity field exposes the live instance.
 */
package services;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import database.MessageDBAdapter;
import database.MessageEntity;

import ir.landatix.isaco.BaseClass;
import ir.landatix.isaco.R;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MessagesActivity extends BaseClass
{
	/**
	 * Opened in onCreate before createMenu runs; createMenu and the delete dialog both depend on
	 * it.
	 */
	MessageDBAdapter messageDB;
	Context context;
	LayoutInflater mInflater;
	ViewGroup container;
	/**
	 * Holds the rows from the last createMenu load. The click listeners index into it by view id,
	 * so it must stay in the same order as the views until the next rebuild.
	 */
	ArrayList<MessageEntity> messageList = null;
	int count = 0;
	/**
	 * Set in onCreate. onDestroy clears it only while it still points at this instance, so a newer
	 * instance created before an older one is destroyed keeps its reference.
	 */
	public static Activity messageActvity;

	@Override protected void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main); 
        
        messageActvity = this;
        
        TextView header = (TextView)findViewById(R.id.textView2);
		header.setText(R.string.st_messages);

		// Open DB
		messageDB = new MessageDBAdapter(this);

		Intent myIntent = getIntent();
		Bundle b = myIntent.getExtras();
		if (b != null)
		{
			String extraData = b.getString("extra");
			String title = b.getString("title");
			String body = b.getString("body");
			String msgId = b.getString("google.message_id");

			// The extra value is not required. A launch without a full payload, such as an
			// ordinary open, skips the insert and just shows the stored messages.
			if (msgId != null && body != null && title != null)
			{
				MessageEntity msgEntity = new MessageEntity();
				msgEntity.setId(msgId);
				msgEntity.setExtra(extraData);
				msgEntity.setTitle(title);
				msgEntity.setBody(body);
				// Records when the activity received the message, as text in the device's default
				// date-time format.
				String currentDateTimeString = DateFormat.getDateTimeInstance().format(new Date());
				msgEntity.setLastDate(currentDateTimeString);
				messageDB.insertMessage(msgEntity);
			}
		}

		createMenu();	
}
	
	@Override protected void onDestroy()
	{
		if (messageActvity == this)
			messageActvity = null;
		super.onDestroy();
	}

	/**
	 * Rebuilds the whole list from the database. removeAllViews comes first, so repeated calls
	 * replace the rows instead of appending duplicates. A null result and an empty list both end
	 * in the same no-messages toast.
	 */
	public void createMenu(){
		
		messageList = messageDB.getAllMessages();

		if(messageList != null) {

			context = getApplicationContext();
			mInflater = LayoutInflater.from(context);
			container = (ViewGroup) findViewById(R.id.container);
			container.removeAllViews();
			if (messageList.size() > 0){
				// count is reset on every rebuild and is 1-based. count-1 is the row's index in
				// messageList, and count == size marks the last row.
				count = 0;
				for (MessageEntity msgEntity : messageList) {
				
					count++;
					
				final View myList = mInflater.inflate(R.layout.messagescontainer, null);
				
				LinearLayout mainButton = (LinearLayout)myList.findViewById(R.id.listbutton);

				// the view id holds the message's position in messageList
				mainButton.setId(count-1);
				mainButton.setOnClickListener(new View.OnClickListener() {


						public void onClick(View v) {
							// Example: the third row was built with count 3, so its id is 2 and
							// the tap opens messageList.get(2).
							Integer serial1 = v.getId();
							Intent i = new Intent(MessagesActivity.this, MessageDetail.class);
							i.putExtra("title", messageList.get(serial1).getTitle());
							i.putExtra("body", messageList.get(serial1).getBody());
							i.putExtra("extra", messageList.get(serial1).getExtra());
							startActivity(i);
						}
					});


				TextView title = (TextView)myList.findViewById(R.id.status);
				title.setText(msgEntity.getTitle());

				TextView body = (TextView)myList.findViewById(R.id.date);
				// Longer bodies are cut to their first 30 characters plus " ...". A 45-character
				// body shows characters 0 to 29.
				if (msgEntity.getBody().length() > 30)
					body.setText(msgEntity.getBody().substring(0,30) + " ...");
				else
					body.setText(msgEntity.getBody());

					ImageButton deletebtn = (ImageButton)myList.findViewById(R.id.delete);
					// Gets the same index id as the row button, so open and delete on one row
					// resolve to the same message.
					deletebtn.setId(count-1);
					deletebtn.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							final Integer serial1 = v.getId();

							// Ask for confirmation before deleting the message
							AlertDialog.Builder builder = new AlertDialog.Builder(MessagesActivity.this);
							builder.setTitle(R.string.st_confirm_delete_message);
							builder.setMessage(R.string.st_confirm_delete_message_detail);
							builder.setPositiveButton(R.string.st_yes, new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog, int which) {


									String delresult = "";
									// A non-null result triggers createMenu, which re-queries and
									// rebuilds the list and renumbers the indexes. A null result
									// only closes the dialog and leaves the list unchanged.
									delresult = messageDB.deleteMessage(messageList.get(serial1).getId());

									if (delresult != null) {
										createMenu();
									} else
										dialog.dismiss();


								}
							});
							builder.setNegativeButton(R.string.st_no, new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog, int which) {

									dialog.dismiss();
								}
							});
							AlertDialog alert = builder.create();
							alert.show();


						}
					});

				LinearLayout layout = (LinearLayout)myList.findViewById(R.id.linearlayout);


	 			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)layout.getLayoutParams();
	 			// Every row gets a 5-pixel bottom margin except the last, which gets 50. With 3
	 			// messages, rows 1 and 2 get 5 and row 3 gets 50.
	 			if (count < messageList.size())  
	 				params.setMargins(0, 0, 0, 5);
	 			else if (count == messageList.size())  
				    params.setMargins(0, 0, 0, 50);
				 				 			
	 			 			
	 			layout.setLayoutParams(params);
	 			container.addView(myList);
				}
	 			
			}
			else
				Toast.makeText(getApplicationContext(), R.string.st_no_messages, Toast.LENGTH_LONG).show();
		}
		else
			Toast.makeText(getApplicationContext(), R.string.st_no_messages, Toast.LENGTH_LONG).show();
	}
}
