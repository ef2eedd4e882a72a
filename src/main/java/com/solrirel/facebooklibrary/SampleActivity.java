/*
 * Demo screen built on JuneFacebookActivity with three buttons. The login button logs in or out
 * depending on the session and keeps its label in step with that state, another opens the friends
 * picker, and a third starts ShareActivity. On creation the activity registers itself as the
 * process-wide helper in FacebookHelper and clears that registration on destruction. Session
 * changes arrive through stateChanged, which lets the base class handle them first and then
 * updates the label. Picked friends are delivered to an empty callback.
 */
package com.solrirel.facebooklibrary;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.solrirel.faceebook.library.R;

import java.util.List;

public class SampleActivity extends JuneFacebookActivity {
    protected static final int PICK_FRIENDS_ACTIVITY = 1;
    protected static final String TAG = "SAMPLE ACTIVTY";
    private FacebookHelper fbHelper=null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sample_layout);
        fbHelper = new FacebookHelper();
        // The label reflects the session at creation; stateChanged keeps it current afterwards.
        if(isLoggedIn()){
            ((Button)findViewById(R.id.login_btn)).setText("LogOut");
        }else{
            ((Button)findViewById(R.id.login_btn)).setText("Login");
        }

        findViewById(R.id.login_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isLoggedIn()){
                    logout();
                }else{
                    login(true);                }
            }
        });
        findViewById(R.id.pick_friends).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showFriendsPicker();
            }
        });
        findViewById(R.id.share_screen).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(SampleActivity.this,ShareActivity.class));
            }
        });
        FacebookHelper.setFacebookHelper(this);

    }
    @Override
    protected void onDestroy() {
        // Clears only its own registration, so a newer instance that has already registered itself
        // stays in place.
        if(FacebookHelper.getHelper()==this)
            FacebookHelper.setFacebookHelper(null);
        super.onDestroy();
    }
    @Override
    public void onFriendsPickerActionComplete(List<GraphUser> users) {
        
    }
    
    @Override
    public void stateChanged(Session session, SessionState state){
        // Base handling runs before the label is updated.
        super.stateChanged(session, state);
        if(session.isOpened()){
            ((Button)findViewById(R.id.login_btn)).setText("LogOut");
        }else{
            ((Button)findViewById(R.id.login_btn)).setText("Login");
        }
    
    
    }
}
