/*
 * Shows the route-choice screen and wires its back button and its five route option images to
 * click listeners. The layout must be set before the init methods run because each looks its views
 * up by id.
 */
package rocket.travel.hmi;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import rocket.travel.hmi.base.CellMapBase;

public class RouteGoChooseActivity extends CellMapBase {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.route_choose_go_layout);

		// Runs after setContentView. findViewById would return null before the layout is inflated,
		// and the setOnClickListener calls would then throw.
		initTitleBar();
		initGoBar();
	}

	private void initTitleBar(){
		ImageButton backButton = (ImageButton) findViewById(R.id.title_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
	}
	
	/**
	 * Each route image gets its own listener, so an action added to one option does not affect the
	 * others.
	 */
	private void initGoBar(){
		ImageView route_travel_go = (ImageView) findViewById(R.id.route_travel_go);
		route_travel_go.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
			}
		});
		
		ImageView route_recommend_line = (ImageView) findViewById(R.id.route_recommend_line);
		route_recommend_line.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
			}
		});
		
		ImageView route_short_line = (ImageView) findViewById(R.id.route_short_line);
		route_short_line.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
			}
		});
		
		ImageView route_economics_line = (ImageView) findViewById(R.id.route_economics_line);
		route_economics_line.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
			}
		});
		
		ImageView route_green_line = (ImageView) findViewById(R.id.route_green_line);
		route_green_line.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
			}
		});
	}
}
