/*
 * Shows a results table in a dialog: a fixed list of twelve named scores in descending order, with
 * the player's own score inserted as a row labelled "You" at the first place where it beats a
 * listed score. The static show method builds the dialog with the score, onCreate inflates the
 * layout and calls init, and init fills twelve name/score text view pairs row by row. Once the
 * player's row is inserted, later rows read the preceding list entry, so the list shifts down by
 * one and its last entry is not shown.
 */
package com.velmevel.rocketfree;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

public class ResultDialog extends Dialog {

	/**
	 * Score to rank against the fixed list; set once in the constructor and read only by init.
	 */
	private int _yourResult = 0;
	
	protected ResultDialog(Context context, int yourResult) {
		super(context, R.style.FullHeightDialog);
		
		_yourResult = yourResult;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		System.gc();
		setContentView(R.layout.result_dialog);
		
		// init runs after setContentView because every row lookup uses findViewById on the
		// inflated layout; any throwable it raises is caught and dropped, leaving the rows filled
		// up to that point as they are.
		try
		{
			init();
		}
		catch (Throwable ex)
		{
		}
		
	}
	
	/**
	 * Each player/result accessor pair returns the name and score views of one table row, numbered
	 * from the top.
	 */
	private TextView player1()
	{
		return findViewById(R.id.resulttext1);
	}
	
	private TextView result1()
	{
		return findViewById(R.id.result1);
	}
	
	private TextView player2()
	{
		return findViewById(R.id.resulttext2);
	}
	
	private TextView result2()
	{
		return findViewById(R.id.result2);
	}
	
	private TextView player3()
	{
		return findViewById(R.id.resulttext3);
	}
	
	private TextView result3()
	{
		return findViewById(R.id.result3);
	}
	
	private TextView player4()
	{
		return findViewById(R.id.resulttext4);
	}
	
	private TextView result4()
	{
		return findViewById(R.id.result4);
	}
	
	private TextView player5()
	{
		return findViewById(R.id.resulttext5);
	}
	
	private TextView result5()
	{
		return findViewById(R.id.result5);
	}

	private TextView player6()
	{
		return findViewById(R.id.resulttext6);
	}
	
	private TextView result6()
	{
		return findViewById(R.id.result6);
	}
	
	private TextView player7()
	{
		return findViewById(R.id.resulttext7);
	}
	
	private TextView result7()
	{
		return findViewById(R.id.result7);
	}
	
	private TextView player8()
	{
		return findViewById(R.id.resulttext8);
	}
	
	private TextView result8()
	{
		return findViewById(R.id.result8);
	}
	
	private TextView player9()
	{
		return findViewById(R.id.resulttext9);
	}
	
	private TextView result9()
	{
		return findViewById(R.id.result9);
	}
	
	private TextView player10()
	{
		return findViewById(R.id.resulttext10);
	}
	
	private TextView result10()
	{
		return findViewById(R.id.result10);
	}
	
	private TextView player11()
	{
		return findViewById(R.id.resulttext11);
	}
	
	private TextView result11()
	{
		return findViewById(R.id.result11);
	}
	
	private TextView player12()
	{
		return findViewById(R.id.resulttext12);
	}
	
	private TextView result12()
	{
		return findViewById(R.id.result12);
	}
	
	private void init()
	{
		// Fixed list sorted by descending score; entry i feeds row i until the player's row is
		// placed.
		Player[] players = new Player[]
				{
				new Player("Jackie Chan", 2500),
				new Player("game developer", 1500),
				new Player("Mr. Ninja", 1300),
				new Player("Pro Gamer", 1200),
				new Player("The CEO Guy", 1000),
				new Player("Al Bundy", 980),
				new Player("The Bieber Fan", 520),
				new Player("New Guy", 450),
				new Player("Baby with tablet", 380),
				new Player("Grandma", 290),
				new Player("Lab Monkey", 150),
				new Player("Automated test", 32)
				 };
		
		// Becomes true once "You" has been written into a row and stays true, switching the rest
		// of the loop to the shifted index.
		boolean placed = false;
		
		for (int i=0; i<12; i++)
		{
			TextView name = null;
			TextView result = null;
			
			switch (i)
			{
				case 0: {
					name = player1();
					result = result1();
					break;
				}
				case 1: {
					name = player2();
					result = result2();
					break;
				}
				case 2: {
					name = player3();
					result = result3();
					break;
				}
				case 3: {
					name = player4();
					result = result4();
					break;
				}
				case 4: {
					name = player5();
					result = result5();
					break;
				}
				case 5: {
					name = player6();
					result = result6();
					break;
				}
				case 6: {
					name = player7();
				    result = result7();
					break;
				}
				case 7: {
					name = player8();
					result = result8();
					break;
				}
				case 8: {
					name = player9();
					result = result9();
					break;
				}
				case 9: {
					name = player10();
					result = result10();
					break;
				}
				case 10: {
					name = player11();
					result = result11();
					break;
				}
				case 11: {
					name = player12();
					result = result12();
					break;
				}
				case 12: {
					name = player3();
					result = result3();
					break;
				}
			}
			
			// Skips a row whose views are not found in the layout.
			if(name == null || result == null)
				continue;
			
			//Get data in the same position that we are in our loop.
			int position = i;
			
			//if we "placed" already, use the next entry from players.
			if(placed)
				position -= 1;
			
			// Example with a score of 1250: rows 0 to 2 show 2500, 1500 and 1300; at row 3, 1250
			// beats 1200, so "You" goes there; rows 4 to 11 then show entries 3 to 10, and entry
			// 11 is not shown. If the score beats no entry, every row shows its own entry.
			Player p = players[position];
			
			// The comparison below is strict, so a score equal to an entry is ranked below it.
			if (!placed)
			{
				//Place our result if it is above.
				if (_yourResult > p.result)
				{
					//Place "you" in the list
					name.setText("You");
					// The player's row uses its own text color, distinct from the one used for the
					// fixed entries.
					name.setTextColor(0xFFF5B23D);
					result.setText("" + _yourResult );
					result.setTextColor(0xFFF5B23D);
					placed = true;
				}
				else
				{
					name.setText(p.name);
					name.setTextColor(0xFFDDDDDD);
					result.setText("" + p.result);
					result.setTextColor(0xFFDDDDDD);
				}
			}
			else
			{				
				name.setText(p.name);
				name.setTextColor(0xFFDDDDDD);
				result.setText("" + p.result);
				result.setTextColor(0xFFDDDDDD);
			}
		}
	}
	
	/**
	 * Plain name and score pair for one fixed table entry.
	 */
	protected static class Player
	{
		public String name = "";
		public int result = 0;
		
		public Player(String p_name, int p_result)
		{
			name = p_name;
			result = p_result;
		}
	}

	
	@Override
	protected void onStop()
	{		
		super.onStop();
		
		System.gc();
	}
	
	/**
	 * Builds and shows the dialog in one call; any throwable during construction or show is
	 * caught, so the caller gets no error and no dialog.
	 */
	public static void show(Context c, int yourResult)
	{
		try
		{
			ResultDialog dlg = new ResultDialog(c, yourResult);
			dlg.show();
		}
		catch (Throwable ex)
		{
		}
	}
	
}
