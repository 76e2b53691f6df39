/*
 * Binds a list of timestamped signal readings to ListView rows, one row per reading, each showing
 * a time and up to four value columns. The constructor receives the rows and a list of signal
 * definitions. The size of the definition list decides how many columns getView fills. The
 * definition at the same index decides whether a value prints as ON/OFF or as a number with a
 * fixed count of decimals. For each column getView prefers the reading's non-empty string value,
 * then its numeric value, and otherwise writes ERR. A column in error or flagged as anomalous is
 * drawn red.
 */
package it.xeo4.rilheva.datasource;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import it.xeo4.rilheva.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class AdapterRigaTabellaMod extends BaseAdapter {
	//dichiarazioni variabili
	
		private Context mContext;
	    /**
	     * Built once from the constructor's context and reused by getView to inflate every row.
	     */
	    private LayoutInflater mInflater;
	    /**
	     * Rows shown by the list, kept by reference; getCount, getItem and getView all index into
	     * this same list, so its size bounds every valid position.
	     */
	    private List<RispostaSegnale> picList = null;
	    
	    /**
	     * Overwritten in the constructor with the size of the definition list. getView picks its
	     * branch from it: 1, 2 or 3 fill that many columns, and any other value, such as 4 or
	     * more, takes the four-column path.
	     */
	    int numero_segnali = 1;//DEFAULT 1
	    /**
	     * Signal definitions in the same order as each row's readings: the definition at index i
	     * gives the time-counter flag and the decimal count for the reading at index i.
	     */
	    private ArrayList<Segnale> segnali_original = new ArrayList<Segnale>();
	    //copia della lista originale
	    private ArrayList<RispostaSegnale> listpicOrigin;

	    //Dati per il costruttore
	    public AdapterRigaTabellaMod(Context context, List<RispostaSegnale> anagrafica, ArrayList<Segnale> segnali_original) {
	        // The row list is stored as given, while listpicOrigin gets its own list holding the
	        // same elements as they stand at construction; later additions to the caller's list
	        // appear in picList but not in that copy.
	        mContext = context;
	        this.picList = anagrafica;
	        mInflater = LayoutInflater.from(mContext);
	        this.listpicOrigin = new ArrayList<RispostaSegnale>();
	        this.listpicOrigin.addAll(picList);
	        // For example, three definitions give 3 here, so getView fills columns one to three
	        // and leaves the fourth with whatever text the layout defines.
	        this.numero_segnali =  segnali_original.size();
	        this.segnali_original = segnali_original;
	        
	        
	    }
	    //imposta il conteggio delle viste
	    @Override
		public int getViewTypeCount() {
	    	// Every position uses the same row layout, so one view type is enough.
	    	return 1;
	    }
	    
	  //imposta il conteggio della righe della listview
	    @Override
	    public int getCount() {
	        // Follows the live list, so an empty list shows no rows.
	        return picList.size();
	    }
	    @Override
	    public Object getItem(int position) {
	        // Returns the reading object itself; the position must lie between 0 and getCount()
	        // minus 1.
	        return picList.get(position);
	    }
	    @Override
	    public long getItemId(int position) {
	        // The position doubles as the id, so an id follows its slot, not its reading, when
	        // rows are inserted or removed.
	        return position;
	    }
	    
	  //Inizio la costruzione della riga 
	    @Override
	    public View getView(int position, View view, ViewGroup parent) {
	        // A new holder and a freshly inflated row are built on each call and the incoming view
	        // is replaced, so no text or color carries over from a row shown earlier.
	        final ViewHolder holder = new ViewHolder();
	        view = mInflater.inflate(R.layout.riga_tabella, null);
	//INIZIALIZZIAMO I CAMPI utilizzando le etichette della lista degli oggetti definita all'inizio
	        holder.data_ora = (TextView) view.findViewById(R.id.textView1);
	        holder.segnale1 = (TextView) view.findViewById(R.id.textView2);
	        holder.segnale2 = (TextView) view.findViewById(R.id.textView3);
	        holder.segnale3 = (TextView) view.findViewById(R.id.textView4);
	        holder.segnale4 = (TextView) view.findViewById(R.id.textView5);
	        
	//impostiamo le view
	        view.setTag(holder);
	        // The time is written before the empty check below, so even a row with no readings
	        // shows its time.
	        String data_ora_c = picList.get(position).getDtLastUpd2();
	        holder.data_ora.setText(data_ora_c);
	      //serie di segnali per una data o ora
	        ArrayList<Segnale> segnali =  picList.get(position).getSegnali();
	        // A row with no signals (none were asked for, or none came) shows only its time.
	        if(segnali.isEmpty())
	        	return view;
	      //imposta il colore della spia di anomalia
			holder.segnale1.setTextColor(Color.BLACK);
			holder.segnale2.setTextColor(Color.BLACK);
			holder.segnale3.setTextColor(Color.BLACK);
			holder.segnale4.setTextColor(Color.BLACK);
			//INIZIA PARTE DI CONVERSIONE DEL VALORI DEI SEGNALI
		//PER 1 SEGNALE
		if(numero_segnali==1)
				{//OOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOO      SEGNALE 1
			// imposta il valore del segnale nella view
					Segnale s1 = segnali.get(0);
					// Value choice, repeated for every column below. A string value wins unless it
					// is null, empty or the literal text null. Otherwise the numeric value is
					// used, and if that is missing too the cell reads ERR in red.
					String valore_colonna = "";
					//DECIDO SE I VALORI SONO STRINGA O NUMERO
					if(s1.getVlValoreStringa()!=null&& s1.getVlValoreStringa().isEmpty()==false&& !s1.getVlValoreStringa().equals("null"))
					{
						// The string is shown as is, so a reading that carries both a string and a
						// number shows the string and ignores the number and the time-counter
						// flag.
						valore_colonna = s1.getVlValoreStringa();
					}
					else
					{
						if(s1.isVlValoreNumericoNull()==false)
						{
							//VERIFICO SE è UN CONTATEMEPO
							if(segnali_original.get(0).getFlStatoContatempo2().equals("true"))	
							{
								// For a time-counter signal the number is read as a state: exactly
								// 1 prints ON, and any other value, such as 0, 2 or 0.5, prints
								// OFF.
								if(s1.getVlValoreNumerico()==1)
								{
									valore_colonna = "ON";
								}
								else
								{	
									valore_colonna = "OFF";
								}
							}else
							{
								double val = s1.getVlValoreNumerico();
								// The decimal count comes from the definition at the same index,
								// not from the reading.
								int cifre_dec =segnali_original.get(0).getVlCifreDec();
								// Builds the DecimalFormat pattern: 0 decimals give 0 and 2
								// decimals give 0.00, so 3.14159 shows as 3.14. A negative count
								// is treated like 0.
								String formatter="0";
								if(cifre_dec>0)
								{
									formatter ="0.";
									for(int vv = 0;vv<cifre_dec;vv++)
									{
										formatter += "0";
									}
								}
								
								// DecimalFormat rounds half-even and uses the default locale's
								// symbols, so the separator may be a comma, and 2.5 with 0
								// decimals prints 2 while 2.6 prints 3.
								DecimalFormat df2 = new DecimalFormat(formatter); 
								valore_colonna = ""+df2.format(val);
							}
						}
						else
						{
							// Red is set here before the anomaly check, which can only add red and
							// never brings black back.
							valore_colonna ="ERR";
							holder.segnale1.setTextColor(Color.RED);
						}
					}
					
					//imposta il colore della spia di anomalia
					if(s1.isFlInAnomalia())
					{
						// An anomaly flag makes the cell red whatever it holds, even a normal
						// number or ON.
						holder.segnale1.setTextColor(Color.RED);
					}
					// The text is set only after both color decisions, so the color and the value
					// always belong to the same reading.
					holder.segnale1.setText(valore_colonna);

				}
		else if(numero_segnali==2)
		{
			//OOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOO      SEGNALE 1
						// imposta il valore del segnale nella view
						Segnale s1 = segnali.get(0);
						// Two-signal case: column 1 follows the same rules as in the single-signal
						// case, and only columns 1 and 2 are written, so columns 3 and 4 keep the
						// layout's own text.
						String valore_colonna = "";
						if(s1.getVlValoreStringa()!=null&& s1.getVlValoreStringa().isEmpty()==false&& !s1.getVlValoreStringa().equals("null"))
						{
							valore_colonna = s1.getVlValoreStringa();
						}
						else
						{
							if(s1.isVlValoreNumericoNull()==false)
							{
								//VERIFICO SE è UN CONTATEMEPO
								if(segnali_original.get(0).getFlStatoContatempo2().equals("true"))	
								{
									if(s1.getVlValoreNumerico()==1)
									{
										valore_colonna = "ON";
									}
									else
									{	
										valore_colonna = "OFF";
									}
								}else
								{
									double val = s1.getVlValoreNumerico();
									// Logs the raw numeric value at info level before it is
									// formatted.
									Log.i("DIOCANE",val+"");
									int cifre_dec =segnali_original.get(0).getVlCifreDec();
									String formatter="0";
									if(cifre_dec>0)
									{
										formatter ="0.";
										for(int vv = 0;vv<cifre_dec;vv++)
										{
											formatter += "0";
										}
									}
									
									DecimalFormat df2 = new DecimalFormat(formatter); 
									valore_colonna = ""+df2.format(val);
								}
							}
							else
							{
								valore_colonna ="ERR";
								holder.segnale1.setTextColor(Color.RED);
							}
						}
						//imposta il colore della spia di anomalia
						if(s1.isFlInAnomalia())
						{
							holder.segnale1.setTextColor(Color.RED);
						}
						// Column 1 runs outside any try: the early return guarantees at least one
						// reading, and this branch means at least one definition, so index 0
						// exists in both lists.
						holder.segnale1.setText(valore_colonna);
//OOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOO      SEGNALE 2
				try 
				{
						// imposta il valore del segnale nella view
						Segnale s2 = segnali.get(1);
						// Column 2 sits in a try whose catch does nothing. A row with a single
						// reading throws IndexOutOfBoundsException at get(1), the column keeps its
						// layout text and the row is still returned.
						String valore_colonna2 = "";
						if(s2.getVlValoreStringa()!=null&& s2.getVlValoreStringa().isEmpty()==false&& !s2.getVlValoreStringa().equals("null"))
						{
							valore_colonna2 = s2.getVlValoreStringa();
						}
						else
						{
							if(s2.isVlValoreNumericoNull()==false)
							{
								//VERIFICO SE è UN CONTATEMEPO
								if(segnali_original.get(1).getFlStatoContatempo2().equals("true"))	
								{
									if(s2.getVlValoreNumerico()==1)
									{
										valore_colonna2 = "ON";
									}
									else
									{	
										valore_colonna2 = "OFF";
									}
								}else
								{
									double val = s2.getVlValoreNumerico();
									int cifre_dec =segnali_original.get(1).getVlCifreDec();
									String formatter="0";
									if(cifre_dec>0)
									{
										formatter ="0.";
										for(int vv = 0;vv<cifre_dec;vv++)
										{
											formatter += "0";
										}
									}
									
									DecimalFormat df2 = new DecimalFormat(formatter); 
									valore_colonna2 = ""+df2.format(val);
								}
							}
							else
							{
								valore_colonna2 ="ERR";
								holder.segnale2.setTextColor(Color.RED);
							}
						}
						//imposta il colore della spia di anomalia
						if(s2.isFlInAnomalia())
						{
							holder.segnale2.setTextColor(Color.RED);
						}
						holder.segnale2.setText(valore_colonna2);
						// Sets the time column black again; this line runs only when column 2 was
						// written without an exception.
						holder.data_ora.setTextColor(Color.BLACK);
				}	
				catch (Exception e) 
				{
				}
		}
		else if(numero_segnali==3)
		{
			//OOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOO      SEGNALE 1
			// imposta il valore del segnale nella view
						Segnale s1 = segnali.get(0);
						// Three-signal case: column 1 runs unguarded, and columns 2 and 3 each sit
						// in their own try, so a failure in column 2 does not prevent the attempt
						// on column 3.
						String valore_colonna = "";
						if(s1.getVlValoreStringa()!=null&& s1.getVlValoreStringa().isEmpty()==false&& !s1.getVlValoreStringa().equals("null"))
						{
							valore_colonna = s1.getVlValoreStringa();
						}
						else
						{
							if(s1.isVlValoreNumericoNull()==false)
							{
								
								//VERIFICO SE è UN CONTATEMEPO
								if(segnali_original.get(0).getFlStatoContatempo2().equals("true"))	
								{
									if(s1.getVlValoreNumerico()==1)
									{
										valore_colonna = "ON";
									}
									else
									{	
										valore_colonna = "OFF";
									}
								}else
								{
									double val = s1.getVlValoreNumerico();
									Log.i("DIOCANE",val+"");
									int cifre_dec =segnali_original.get(0).getVlCifreDec();
									String formatter="0";
									if(cifre_dec>0)
									{
										formatter ="0.";
										for(int vv = 0;vv<cifre_dec;vv++)
										{
											formatter += "0";
										}
									}
									
									DecimalFormat df2 = new DecimalFormat(formatter);
									valore_colonna = ""+df2.format(val);
								}
							}
							else
							{
								valore_colonna ="ERR";
								holder.segnale1.setTextColor(Color.RED);
							}
						}
						//imposta il colore della spia di anomalia
						if(s1.isFlInAnomalia())
						{
							holder.segnale1.setTextColor(Color.RED);
						}
						holder.segnale1.setText(valore_colonna);
//OOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOO      SEGNALE 2
						try 
						{
								// imposta il valore del segnale nella view
								Segnale s2 = segnali.get(1);
								String valore_colonna2 = "";
								if(s2.getVlValoreStringa()!=null&& s2.getVlValoreStringa().isEmpty()==false&& !s2.getVlValoreStringa().equals("null"))
								{
									valore_colonna2 = s2.getVlValoreStringa();
								}
								else
								{
									if(s2.isVlValoreNumericoNull()==false)
									{
										//VERIFICO SE è UN CONTATEMEPO
										if(segnali_original.get(1).getFlStatoContatempo2().equals("true"))	
										{
											if(s2.getVlValoreNumerico()==1)
											{
												valore_colonna2 = "ON";
											}
											else
											{	
												valore_colonna2 = "OFF";
											}
										}else
										{
											double val = s2.getVlValoreNumerico();
											int cifre_dec =segnali_original.get(1).getVlCifreDec();
											String formatter="0";
											if(cifre_dec>0)
											{
												formatter ="0.";
												for(int vv = 0;vv<cifre_dec;vv++)
												{
													formatter += "0";
												}
											}
											
											DecimalFormat df2 = new DecimalFormat(formatter); 
											valore_colonna2 = ""+df2.format(val);
										}
									}
									else
									{
										valore_colonna2 ="ERR";
										holder.segnale2.setTextColor(Color.RED);
									}
								}
							//imposta il colore della spia di anomalia
								if(s2.isFlInAnomalia())
								{
									holder.segnale2.setTextColor(Color.RED);
								}
								holder.segnale2.setText(valore_colonna2);
						}
						catch (Exception e) 
						{
						}
						//OOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOO      SEGNALE 3
						try 
						{
								// The third reading pairs with definition index 2; a row with
								// fewer than three readings lands in the catch here, and column 3
								// keeps its layout text.
								Segnale s3 = segnali.get(2);
								String valore_colonna3 = "";
								if(s3.getVlValoreStringa()!=null&& s3.getVlValoreStringa().isEmpty()==false&& !s3.getVlValoreStringa().equals("null"))
								{
									valore_colonna3 = s3.getVlValoreStringa();
								}
								else
								{
									if(s3.isVlValoreNumericoNull()==false)
									{
										//VERIFICO SE è UN CONTATEMEPO
										if(segnali_original.get(2).getFlStatoContatempo2().equals("true"))	
										{
											if(s3.getVlValoreNumerico()==1)
											{
												valore_colonna3 = "ON";
											}
											else
											{	
												valore_colonna3 = "OFF";
											}
										}
										else
										{
											double val = s3.getVlValoreNumerico();
											int cifre_dec =segnali_original.get(2).getVlCifreDec();
											String formatter="0";
											if(cifre_dec>0)
											{
												formatter ="0.";
												for(int vv = 0;vv<cifre_dec;vv++)
												{
													formatter += "0";
												}
											}
											
											DecimalFormat df2 = new DecimalFormat(formatter); 
											valore_colonna3 = ""+df2.format(val);
										}
									}
									else
									{
										valore_colonna3 ="ERR";
										holder.segnale3.setTextColor(Color.RED);
									}
								}
								
								//imposta il colore della spia di anomalia
								if(s3.isFlInAnomalia())
								{
									holder.segnale3.setTextColor(Color.RED);
								}
								holder.segnale3.setText(valore_colonna3);
								// Runs only when column 3 completed without an exception.
								holder.data_ora.setTextColor(Color.BLACK);
						} 
						catch (Exception e) {
						}
						
		}
				else
				{
					//OOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOO      SEGNALE 1
					// imposta il valore del segnale nella view
								Segnale s1 = segnali.get(0);
								// Branch for every other count, normally four definitions. Four
								// columns are filled, and with more than four definitions only the
								// first four readings are shown.
								String valore_colonna = "";
								if(s1.getVlValoreStringa()!=null&& s1.getVlValoreStringa().isEmpty()==false&& !s1.getVlValoreStringa().equals("null"))
								{
									valore_colonna = s1.getVlValoreStringa();
								}
								else
								{
									if(s1.isVlValoreNumericoNull()==false)
									{
										//VERIFICO SE è UN CONTATEMEPO
										if(segnali_original.get(0).getFlStatoContatempo2().equals("true"))	
										{
											if(s1.getVlValoreNumerico()==1)
											{
												valore_colonna = "ON";
											}
											else
											{	
												valore_colonna = "OFF";
											}
										}
										else
										{
											double val = s1.getVlValoreNumerico();
											Log.i("DIOCANE",val+"");
											int cifre_dec =segnali_original.get(0).getVlCifreDec();
											String formatter="0";
											if(cifre_dec>0)
											{
												formatter ="0.";
												for(int vv = 0;vv<cifre_dec;vv++)
												{
													formatter += "0";
												}
											}
											
											DecimalFormat df2 = new DecimalFormat(formatter); 
											valore_colonna = ""+df2.format(val);
										}
									}
									else
									{
										valore_colonna ="ERR";
										holder.segnale1.setTextColor(Color.RED);
									}
								}
								
								//imposta il colore della spia di anomalia
								if(s1.isFlInAnomalia())
								{
									holder.segnale1.setTextColor(Color.RED);
								}
								holder.segnale1.setText(valore_colonna);
			//OOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOO      SEGNALE 2
								try 
								{
										// imposta il valore del segnale nella view
										Segnale s2 = segnali.get(1);
										// The second reading pairs with definition index 1,
										// guarded exactly as in the smaller cases.
										String valore_colonna2 = "";
										if(s2.getVlValoreStringa()!=null&& s2.getVlValoreStringa().isEmpty()==false&& !s2.getVlValoreStringa().equals("null"))
										{
											valore_colonna2 = s2.getVlValoreStringa();
										}
										else
										{
											if(s2.isVlValoreNumericoNull()==false)
											{
												//VERIFICO SE è UN CONTATEMEPO
												if(segnali_original.get(1).getFlStatoContatempo2().equals("true"))	
												{
													if(s2.getVlValoreNumerico()==1)
													{
														valore_colonna2 = "ON";
													}
													else
													{	
														valore_colonna2 = "OFF";
													}
												}
												else
												{
													double val = s2.getVlValoreNumerico();
													int cifre_dec =segnali_original.get(1).getVlCifreDec();
													String formatter="0";
													if(cifre_dec>0)
													{
														formatter ="0.";
														for(int vv = 0;vv<cifre_dec;vv++)
														{
															formatter += "0";
														}
													}
													
													DecimalFormat df2 = new DecimalFormat(formatter); 
													valore_colonna2 = ""+df2.format(val);
												}
											}
											else
											{
												valore_colonna2 ="ERR";
												holder.segnale2.setTextColor(Color.RED);
											}
										}
									//imposta il colore della spia di anomalia
										if(s2.isFlInAnomalia())
										{
											holder.segnale2.setTextColor(Color.RED);
										}
										holder.segnale2.setText(valore_colonna2);
								}
								catch (Exception e) 
								{
								}
//OOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOO      SEGNALE 3
								try 
								{
										// Columns 3 and 4 are each tried on their own, whatever
										// the outcome of column 2.
										Segnale s3 = segnali.get(2);
										String valore_colonna3 = "";
										if(s3.getVlValoreStringa()!=null&& s3.getVlValoreStringa().isEmpty()==false&& !s3.getVlValoreStringa().equals("null"))
										{
											valore_colonna3 = s3.getVlValoreStringa();
										}
										else
										{
											if(s3.isVlValoreNumericoNull()==false)
											{
												//VERIFICO SE è UN CONTATEMEPO
												if(segnali_original.get(2).getFlStatoContatempo2().equals("true"))	
												{
													if(s3.getVlValoreNumerico()==1)
													{
														valore_colonna3 = "ON";
													}
													else
													{	
														valore_colonna3 = "OFF";
													}
												}
												else
												{
													double val = s3.getVlValoreNumerico();
													int cifre_dec =segnali_original.get(2).getVlCifreDec();
													String formatter="0";
													if(cifre_dec>0)
													{
														formatter ="0.";
														for(int vv = 0;vv<cifre_dec;vv++)
														{
															formatter += "0";
														}
													}
													
													DecimalFormat df2 = new DecimalFormat(formatter); 
													valore_colonna3 = ""+df2.format(val);
												}
											}
											else
											{
												valore_colonna3 ="ERR";
												holder.segnale3.setTextColor(Color.RED);
											}
										}
										//imposta il colore della spia di anomalia
										if(s3.isFlInAnomalia())
										{
											holder.segnale3.setTextColor(Color.RED);
										}
										holder.segnale3.setText(valore_colonna3);
								} 
								catch (Exception e) {
								}
		//OOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOO      SEGNALE 4
								try 
								{
										// The fourth reading pairs with definition index 3; for a
										// row with three readings, get(3) throws and the cell
										// keeps its layout text.
										Segnale s4 = segnali.get(3);
										String valore_colonna4 = "";
										if(s4.getVlValoreStringa()!=null&& s4.getVlValoreStringa().isEmpty()==false&& !s4.getVlValoreStringa().equals("null"))
										{
											valore_colonna4 = s4.getVlValoreStringa();
										}
										else
										{
											if(s4.isVlValoreNumericoNull()==false)
											{
												//VERIFICO SE è UN CONTATEMEPO
												if(segnali_original.get(3).getFlStatoContatempo2().equals("true"))	
												{
													if(s4.getVlValoreNumerico()==1)
													{
														valore_colonna4 = "ON";
													}
													else
													{	
														valore_colonna4 = "OFF";
													}
												}
												else
												{
													double val = s4.getVlValoreNumerico();
													int cifre_dec =segnali_original.get(3).getVlCifreDec();
													String formatter="0";
													if(cifre_dec>0)
													{
														formatter ="0.";
														for(int vv = 0;vv<cifre_dec;vv++)
														{
															formatter += "0";
														}
													}
													
													DecimalFormat df2 = new DecimalFormat(formatter); 
													// Same pattern rule as above: with 1 decimal, 12.34
													// shows as 12.3, and with 3 decimals, 7 shows as
													// 7.000.
													valore_colonna4 = ""+df2.format(val);
												}
											}
											else
											{
												valore_colonna4 ="ERR";
												holder.segnale4.setTextColor(Color.RED);
											}
										}
										//imposta il colore della spia di anomalia
										if(s4.isFlInAnomalia())
										{
											holder.segnale4.setTextColor(Color.RED);
										}
										holder.segnale4.setText(valore_colonna4);
										// Runs only when column 4 completed, so a row missing its
										// fourth reading skips this reset.
										holder.data_ora.setTextColor(Color.BLACK);
								} 
								catch (Exception e) {
								}
				}
	        // The row is returned from every branch, including when some columns were skipped by a
	        // caught exception.
	        return view;
	    }
	//definizione Classe  contenitore
	   public class ViewHolder{
	    	/**
	    	 * The time column is bound to textView1, and the four value columns map in order to
	    	 * textView2 through textView5; getView fills these fields right after inflating and
	    	 * tags the row with the holder.
	    	 */
	    	TextView data_ora;
	    	TextView segnale1;
	    	TextView segnale2;
	    	TextView segnale3;
	    	TextView segnale4;
	    	
	    }
	    
	    
}
