/*
 * Shows a help chat: the send button echoes the trimmed text into the conversation as "You:" and
 * passes it to the HelpChat opened in onCreate. Replies reach onMessage and are appended as
 * "Support:".
 */
package com.telreno.ww.smartfoodscale;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import helpchat.HelpChat;

/**
 * The help chat, opened by the Help buttons: the conversation with the support service and a
 * field to write to it.
 */
public class ChatActivity extends AppCompatActivity implements HelpChat.Listener {
    TextView conversationText;
    EditText messageText;
    HelpChat chat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        conversationText = findViewById(R.id.tvConversation_chat);
        messageText = findViewById(R.id.tfMessage_chat);
        // The chat is opened before the send button is wired, so the click handler always finds it
        // set.
        chat = HelpChat.open(this);

        findViewById(R.id.btnSend_chat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = messageText.getText().toString().trim();
                // Text that is empty after trimming is dropped, so blank or whitespace-only input
                // neither shows in the conversation nor reaches chat.send.
                if (!text.isEmpty()) {
                    conversationText.append("You: " + text + "\n");
                    messageText.setText("");
                    chat.send(text);
                }
            }
        });
    }

    @Override
    public void onMessage(String text) {
        // The reply is appended through runOnUiThread, so the view is changed on the main thread
        // whatever thread the reply comes from.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                conversationText.append("Support: " + text + "\n");
            }
        });
    }
}
