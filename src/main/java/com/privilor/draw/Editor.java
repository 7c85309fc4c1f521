/*
 * Runs a full-screen drawing editor whose canvas is the FrameLayout contenedor, which stacks
 * drawing layers (DrawView), movable photo, sticker and text objects, a selection frame and a
 * touch overlay (contenedorEventos). Each pencil, marker, brush or eraser tap puts a new layer on
 * top and makes it drawViewActual, while the overlay's touches go through transformarImagen, which
 * drags, pinch-scales and rotates objetoSeleccionado, or on a short tap selects the topmost object
 * under the finger. Photos arrive through startActivityForResult and onActivityResult, and the
 * camera path must be stored in fullFilename before the camera starts. Saving renders the whole
 * container to a JPEG in RUTA_FOTOS, and sharing sends that saved file.
 */
package com.privilor.draw;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;

public class Editor extends Activity {



	Common c;


	/**
	 * Request code matched in onActivityResult for the camera; the gallery picker uses request
	 * code 0.
	 */
	private static final int CAMERA_REQUEST = 1344;
	/**
	 * Folder under external storage set in onCreate; camera photos, resized copies and saved
	 * pictures are all written here.
	 */
	private String RUTA_FOTOS;

	/**
	 * The frame currently added to contenedor; it is removed and a new one built each time the
	 * selection is redrawn.
	 */
	SeleccionView cuadroSeleccion=null;
	/**
	 * Null means nothing is selected. Every use casts it to View, so each object added to objetos
	 * must also be a View.
	 */
	ObjetoEditorAcciones objetoSeleccionado;
	/**
	 * getNextId increments before returning, so the first id handed out is 126.
	 */
	int contador_identificadores=125;
	/**
	 * Finger distance and finger angle taken when a two-finger gesture starts; the scale and
	 * rotation steps measure against these.
	 */
	double separacion_dedos=0;
	double angulo_dedos=0;


	/**
	 * 0 = no gesture chosen yet, 1 = one-finger drag, 2 = two-finger scale and rotate;
	 * finalizarAccion resets it to 0.
	 */
	int accion_iniciada=0;

	ImageView boton_home;
	ImageView boton_guardar, boton_desplegar;
	ImageView boton_add_photo, boton_add_galeria;
	ImageView boton_compartir;
	ImageView boton_lapiz;
	ImageView boton_rotu;
	ImageView boton_pincel;
	ImageView boton_seleccionar;
	ImageView boton_goma;
	ImageView boton_papelera;
	ImageView boton_colores;
	View botonDeshacer;

	FrameLayout contenedor;
	/**
	 * Photos, stickers and texts in the order they were added; the tap hit test walks it from the
	 * end, so the newest object wins where objects overlap.
	 */
	ArrayList<ObjetoEditorAcciones> objetos;
	ArrayList<DrawView> dibujos;
	FrameLayout contenedorBarraGrosor;
	ImageView botonBarraGrosor;

	View contenedorEventos;


	View subsubmenu;
	View submenu;
	View submenu_colores;
	View submenu_tamanyo;

	ImageView color1;
	ImageView color2;
	ImageView color3;
	ImageView color4;
	ImageView color5;
	ImageView color6;
	ImageView color7;
	ImageView color8;
	ImageView color9;
	ImageView color10;
	ImageView color11;
	ImageView color12;
	ImageView color13;
	ImageView color14;
	ImageView color15;
	ImageView color16;
	ImageView color17;

	/**
	 * Hex color string for drawing; "-1" is set by the eraser, and the pencil, marker and brush
	 * buttons turn "-1" back into the default color.
	 */
	String colorSeleccionado = "#00a4f9";
	/**
	 * Fraction of the size bar's width chosen for the stroke, from 0 up to just under 1.
	 */
	float tamanyoTrazo=0.5f;

	/**
	 * Drawing layers in creation order; the last entry is normally drawViewActual, and deshacer
	 * removes layers from the end.
	 */
	ArrayList<DrawView> drawViewsList = new ArrayList<DrawView>();
	DrawView drawViewActual;


	/**
	 * Finger position at ACTION_DOWN; a one-finger drag moves the object by the finger's offset
	 * from this point.
	 */
	float mover_xini, mover_yini;
	/**
	 * Object position at ACTION_DOWN, the base the drag offset is added to.
	 */
	float mover_objeto_xini, mover_objeto_yini;
	/**
	 * Text size at ACTION_DOWN, the base that a pinch scales text from.
	 */
	float tamanyoInicial=10f;

	int herramienta_seleccionada=0;

	/**
	 * Makes the layout listener add the starting pencil layer only once; the clear-all button sets
	 * it back to false so a fresh layer is added again.
	 */
	boolean inicializado=false;

	String img ;
	/**
	 * Static, so it is shared by every Editor instance.
	 */
	static String ruta_redim ;
	static String fullFilename;
	/**
	 * Width, width-to-height ratio and angle of the selected object when a pinch starts.
	 */
	float widthOriginal, proporcionOriginal;
	double rotacionOriginal;
	/**
	 * Set on ACTION_DOWN when the finger lands outside the selected object, so the following moves
	 * leave it where it is.
	 */
	private boolean ignorarEvento;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the camera target path before anything else, so a photo taken while the process
		// was restarted can still be found in onActivityResult.
		if(savedInstanceState!=null) fullFilename=savedInstanceState.getString("fullFilename");
        // Window features must be requested before setContentView, which is why this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.editorr);


		c=new Common();
		c.cargarInterstitialOp(Editor.this);
		c.cargarBannerOp(Editor.this);
		Common.analytics(Editor.this);


        submenu = findViewById(R.id.submenu);
		submenu_colores = findViewById(R.id.subsubmenu_colores);
		submenu_tamanyo = findViewById(R.id.subsubmenu_tamanyo);
		subsubmenu = findViewById(R.id.subsubmenu);

        boton_desplegar = (ImageView)findViewById(R.id.editor_desplegar);
        // Both branches call ocultarTodo first, so nested panels are always closed before the main
        // submenu is shown or left hidden.
        boton_desplegar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(submenu.getVisibility()==View.VISIBLE)
                {
                    ocultarTodo();
                    boton_desplegar.setImageResource(R.drawable.editor_desplegar_submenu);
                }
                else
                {
                    ocultarTodo();
                    submenu.setVisibility(View.VISIBLE);
                    boton_desplegar.setImageResource(R.drawable.editor_plegar_submenu);
                }
            }
        });


		boton_home = (ImageView)findViewById(R.id.home);
		boton_home.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i=new Intent(Editor.this,Splash.class);
				startActivity(i);
				finish();
			}
		});

		boton_colores= (ImageView)findViewById(R.id.boton_colores);
		boton_colores.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ocultarSubmenus();
				submenu_colores.setVisibility(View.VISIBLE);
				subsubmenu.setVisibility(View.VISIBLE);
                boton_desplegar.setImageResource(R.drawable.editor_plegar_submenu);
			}
		});






		// mkdir creates only the last folder level, and its result is not checked.
		RUTA_FOTOS = Environment.getExternalStorageDirectory().getPath()+"/"+getString(R.string.slug);
		File carpeta = new File(RUTA_FOTOS);
		if (!carpeta.exists()) carpeta.mkdir();
		objetos=new ArrayList<ObjetoEditorAcciones>();
		dibujos=new ArrayList<DrawView>();

		contenedor=(FrameLayout)findViewById(R.id.contenedor);
		contenedorEventos=findViewById(R.id.eventos);



		// Each swatch sets the color on the current layer at once and also stores it, so layers
		// created later start from the same color.
		color1= (ImageView)findViewById(R.id.color1);
		color1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(drawViewActual!=null)
				{
					drawViewActual.setColor(Color.parseColor("#00a4f9"));
				}
				setColor("#00a4f9");
				desseleccionarColores();
			}
		});
		color2= (ImageView)findViewById(R.id.color2);
		color2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(drawViewActual!=null)
				{
					drawViewActual.setColor(Color.parseColor("#00eaf9"));
				}
				setColor("#00eaf9");
				desseleccionarColores();
			}
		});
		color3= (ImageView)findViewById(R.id.color3);
		color3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(drawViewActual!=null)
				{
					drawViewActual.setColor(Color.parseColor("#00f981"));
				}
				setColor("#00f981");
				desseleccionarColores();
			}
		});
		color4= (ImageView)findViewById(R.id.color4);
		color4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(drawViewActual!=null)
				{
					drawViewActual.setColor(Color.parseColor("#1e8f13"));
				}
				setColor("#1e8f13");
				desseleccionarColores();
			}
		});
		color5= (ImageView)findViewById(R.id.color5);
		color5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(drawViewActual!=null)
				{
					drawViewActual.setColor(Color.parseColor("#2f00f9"));
				}
				setColor("#2f00f9");
				desseleccionarColores();
			}
		});
		color6= (ImageView)findViewById(R.id.color6);
		color6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(drawViewActual!=null)
				{
					drawViewActual.setColor(Color.parseColor("#17f900"));
				}
				setColor("#17f900");
				desseleccionarColores();
			}
		});
		color7= (ImageView)findViewById(R.id.color7);
		color7.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(drawViewActual!=null)
				{
					drawViewActual.setColor(Color.parseColor("#6550c3"));
				}
				setColor("#6550c3");
				desseleccionarColores();
			}
		});
		color8= (ImageView)findViewById(R.id.color8);
		color8.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(drawViewActual!=null)
				{
					drawViewActual.setColor(Color.parseColor("#9804ff"));
				}
				setColor("#9804ff");
				desseleccionarColores();
			}
		});
		color9= (ImageView)findViewById(R.id.color9);
		color9.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(drawViewActual!=null)
				{
					drawViewActual.setColor(Color.parseColor("#a42a00"));
				}
				setColor("#a42a00");
				desseleccionarColores();
			}
		});
		color10= (ImageView)findViewById(R.id.color10);
		color10.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(drawViewActual!=null)
				{
					drawViewActual.setColor(Color.parseColor("#aff605"));
				}
				setColor("#aff605");
				desseleccionarColores();
			}
		});
		color11= (ImageView)findViewById(R.id.color11);
		color11.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(drawViewActual!=null)
				{
					drawViewActual.setColor(Color.parseColor("#c9a7e1"));
				}
				setColor("#c9a7e1");
				desseleccionarColores();
			}
		});
		color12= (ImageView)findViewById(R.id.color12);
		color12.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(drawViewActual!=null)
				{
					drawViewActual.setColor(Color.parseColor("#e48be3"));
				}
				setColor("#e48be3");
				desseleccionarColores();
			}
		});
		color13= (ImageView)findViewById(R.id.color13);
		color13.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(drawViewActual!=null)
				{
					drawViewActual.setColor(Color.parseColor("#f6c005"));
				}
				setColor("#f6c005");
				desseleccionarColores();
			}
		});
		color14= (ImageView)findViewById(R.id.color14);
		color14.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(drawViewActual!=null)
				{
					drawViewActual.setColor(Color.parseColor("#f6f305"));
				}
				setColor("#f6f305");
				desseleccionarColores();
			}
		});
		color15= (ImageView)findViewById(R.id.color15);
		color15.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(drawViewActual!=null)
				{
					drawViewActual.setColor(Color.parseColor("#f69805"));
				}
				setColor("#f69805");
				desseleccionarColores();
			}
		});
		color16= (ImageView)findViewById(R.id.color16);
		color16.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(drawViewActual!=null)
				{
					drawViewActual.setColor(Color.parseColor("#ff0000"));
				}
				setColor("#ff0000");
				desseleccionarColores();
			}
		});
		color17= (ImageView)findViewById(R.id.color17);
		color17.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(drawViewActual!=null)
				{
					drawViewActual.setColor(Color.parseColor("#ff0090"));
				}
				setColor("#ff0090");
				desseleccionarColores();
			}
		});

		contenedorBarraGrosor=(FrameLayout)findViewById(R.id.contenedorBarraGrosor);
		botonBarraGrosor= (ImageView)findViewById(R.id.botonGrosor);
		// Centers the thumb on the finger and clamps it to the bar. With a 300 px bar and a 40 px
		// thumb, a finger at 10 gives -10, clamped to 0; a finger at 295 gives 275, clamped to
		// 260. On release the fraction is 260/300 = 0.87, so it never reaches 1.
		contenedorBarraGrosor.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event){
				float x =((event.getX(0)-botonBarraGrosor.getWidth()/2));
				x=Math.max(0,x);
				x=Math.min(contenedorBarraGrosor.getWidth()-botonBarraGrosor.getWidth(),x);
				botonBarraGrosor.setX(x);
				botonBarraGrosor.setY(0);
				// Only the release commits the size; returning true before that keeps the move
				// events coming to this listener.
				if(event.getAction()==MotionEvent.ACTION_UP)
				{
					drawViewActual.setTamPerc(x/contenedorBarraGrosor.getWidth());
					setTamanyoTrazo(x/contenedorBarraGrosor.getWidth());
					return false;
				}

				return true;
			}
		});

		// Marks the color "-1", then stacks a new layer with tool 0, the same tool number the
		// pencil button uses.
		boton_goma=(ImageView)findViewById(R.id.boton_goma);
		boton_goma.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				colorSeleccionado="-1";
				herramienta_seleccionada=1;
				drawViewActual=new DrawView(Editor.this);
				drawViewActual.setHerramienta(0);

				contenedor.addView(drawViewActual);
				drawViewsList.add(drawViewActual);
				// Every tool button ends by lowering image quality, which restaurarImgs undoes
				// before saving.
				imgsToLow();
			}
		});

		botonDeshacer=findViewById(R.id.boton_deshacer);
		botonDeshacer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deshacer();
			}
		});


		//BOTÓN SELECCIONAR
		boton_seleccionar=(ImageView)findViewById(R.id.botonSeleccionar);
		// Clears the selection and lifts the overlay above the drawing layers, so touches reach
		// transformarImagen instead of a layer.
		boton_seleccionar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				herramientaSeleccionar();
				contenedorEventos.bringToFront();
			}
		});


		//BOTÓN BORRAR TODO
		boton_papelera=(ImageView)findViewById(R.id.papelera);
		boton_papelera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removes every child of the container, including drawing layers and the selection
				// frame, and the objects and layers from their lists; then puts the event overlay
				// back, and the next layout pass adds a new pencil layer as at the start.
				contenedor.removeAllViews();
				objetos.clear();
				drawViewsList.clear();
				inicializado=false;
				herramientaSeleccionar();
				// removeAllViews also dropped the overlay, so it is added back before any touch
				// arrives.
				contenedor.addView(contenedorEventos);
				c.cargarInterstitialOp(Editor.this);
			}
		});


		//BOTÓN PINCEL
		boton_pincel = (ImageView) findViewById(R.id.boton_pincel);
		boton_pincel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(colorSeleccionado.equals("-1"))
				{
					colorSeleccionado="#00a4f9";
				}
				seleccionarPincel();
			}
		});

		//BOTÓN LÁPIZ (DIBUJO)
		boton_lapiz= (ImageView)findViewById(R.id.boton_lapiz);
		boton_lapiz.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(colorSeleccionado.equals("-1"))
				{
					colorSeleccionado="#00a4f9";
				}
				submenu_tamanyo.setVisibility(View.VISIBLE);
				subsubmenu.setVisibility(View.VISIBLE);
				submenu_colores.setVisibility(View.GONE);

				// Any selection and its frame are dropped before drawing starts.
				herramientaSeleccionar();
				herramienta_seleccionada=1;

				// A new layer per tap keeps earlier strokes in the layers beneath it, untouched.
				drawViewActual=new DrawView(Editor.this);
				drawViewActual.setHerramienta(0);

				contenedor.addView(drawViewActual);
				drawViewsList.add(drawViewActual);
				imgsToLow();
			}
		});


		//BOTÓN RÓTULO (DIBUJO)
		boton_rotu= (ImageView)findViewById(R.id.boton_rotu);
		boton_rotu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(colorSeleccionado.equals("-1"))
				{
					colorSeleccionado="#00a4f9";
				}
				submenu_tamanyo.setVisibility(View.VISIBLE);
				subsubmenu.setVisibility(View.VISIBLE);
				submenu_colores.setVisibility(View.GONE);

				herramientaSeleccionar();
				herramienta_seleccionada=1;

				drawViewActual=new DrawView(Editor.this);
				drawViewActual.setHerramienta(2);

				contenedor.addView(drawViewActual);
				drawViewsList.add(drawViewActual);
				imgsToLow();
			}
		});


		//BOTÓN COMPARTIR
		boton_compartir= (ImageView)findViewById(R.id.botonCompartir);
		boton_compartir.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String imgCompartir = guardarContenido();
				// where saving failed there is nothing to share
				if(!imgCompartir.isEmpty()) compartir(imgCompartir);
			}
		});

		//BOTÓN AÑADIR FOTO DESDE CÁMARA
		boton_add_photo =(ImageView)findViewById(R.id.boton_cam);
		boton_add_photo.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				addCameraPhoto();
			}
		});

		//BOTÓN AÑADIR FOTO DESDE GALERÍA
		boton_add_galeria =(ImageView)findViewById(R.id.boton_gal);
		boton_add_galeria.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				addGalleryPhoto();
			}
		});


		//BOTÓN GUARDAR
		boton_guardar =(ImageView)findViewById(R.id.botonGuardar);
		boton_guardar.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				guardarContenido();
				c.cargarInterstitialOp(Editor.this);
			}
		});


		//SOBRE EL LIENZO
		contenedorEventos.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event){
				// All canvas gestures on the overlay go through transformarImagen, whose return
				// value decides whether further events of the gesture keep arriving.
				return transformarImagen(v,event);
			}
		});

        // Runs after each layout pass of the container; the inicializado flag lets only the first
        // pass, or the first pass after a clear, add the starting pencil layer.
        contenedor.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (!inicializado) {
                    inicializado=true;
                    herramientaSeleccionar();
                    herramienta_seleccionada=1;

                    drawViewActual=new DrawView(Editor.this);
                    drawViewActual.setHerramienta(0);

                    contenedor.addView(drawViewActual);
                    drawViewsList.add(drawViewActual);
                }
            }
        });

	}


	/**
	 * Handles one touch event on the overlay. DOWN records where the finger and the selected
	 * object started, MOVE chooses and applies a drag or a pinch, and UP either ends the gesture
	 * or, after a tap, selects the topmost object under the finger.
	 */
	public boolean transformarImagen(View v, MotionEvent event)
	{
		boolean consumido = false;

		float x=event.getX(0);
		float y=event.getY(0);


		// getAction is not masked, so second-finger down and up events do not match these cases
		// and fall to default, returning false.
		switch(event.getAction())
		{
			//Si es el inicio del evento táctil:
			case MotionEvent.ACTION_DOWN:
				//si la vista seleccionada es nula, salimos al instante
				if(objetoSeleccionado==null)
				{
					// Consumes the event even with nothing selected, so the later UP still arrives
					// and a tap can select an object.
					consumido=true;
				}
				else
				{
					if(objetoSeleccionado instanceof EdTextView)
					{
						EdTextView aux =(EdTextView)objetoSeleccionado;
						tamanyoInicial = aux.getTextSize();
					}


					mover_xini=x;
					mover_yini=y;
					View objeto=(View)objetoSeleccionado;
					//Si el evento no está dentro de los límites de la vista seleccionada, lo ignoramos y ponemos la bandera ignorarEvento a True
					if(!(x<objeto.getX() || y<objeto.getY() || x>objeto.getX()+objeto.getWidth() || y>objeto.getY()+objeto.getHeight()))
					{
						ignorarEvento=false;
						// Photos are lowered in quality while being moved; finalizarAccion
						// restores them.
						if(objetoSeleccionado instanceof EdImageView) imgsToLow();


						mover_objeto_xini=objeto.getX();
						mover_objeto_yini=objeto.getY();
						//si hay vista de selección, la borramos
						contenedor.removeView(cuadroSeleccion);
						consumido=true;
					}
					else
					{
						ignorarEvento = true;
					}
					consumido=true;
				}
				break;

			case MotionEvent.ACTION_UP:
				//Si la acción más reciente ha sido un movimiento, en este UP sólo terminamos la acción.
				if(accion_iniciada!=0)
				{
					finalizarAccion();
					consumido=false;
				}
				//si la acción anterior fue un toque corto, miramos a ver si pilla un objeto para seleccionarlo.
				else
				{
					int i, tw, th;
					float tx, ty;
					// Walks from the last-added object down; the first whose box strictly contains
					// the point is selected, so a point exactly on an edge misses.
					for(i=objetos.size()-1;i>=0;i--)
					{
						ObjetoEditorAcciones otemp = objetos.get(i);
						tx=otemp.getX();
						ty=otemp.getY();
						tw=otemp.getWidth();
						th=otemp.getHeight();
						if(tx<x && ty<y&& tw+tx>x && th+ty>y)
						{
							// finalizarAccion selects objetoSeleccionado again, which is now
							// otemp, so the frame is redrawn once more.
							seleccionarObjeto(otemp);
							finalizarAccion();
							consumido=false;
							return consumido;
						}
					}
					// When nothing is hit, finalizarAccion re-selects the current object, so
					// tapping empty canvas keeps the existing selection.
					finalizarAccion();
					consumido=false;
				}
				break;

			//Si el usuario está moviendo el dedo (movimiento de traslación o rotación con dos dedos)
			case MotionEvent.ACTION_MOVE:
				//si no hay vista seleccionada o se ignora el evento, salimos de inmediato
				if(objetoSeleccionado==null || ignorarEvento)
				{
					consumido=true;
				}
				else
				{
					//si ya se estaba realizando una rotación, pero ya no hay dos dedos, salimos de esta acción
					if(accion_iniciada==2 && event.getPointerCount()<2)
					{
						consumido=false;
					}
					else {
						//si aún no se ha elegido una acción, nos fijamos en qué movimiento se está realizando para seleccionarlo.
						if (accion_iniciada == 0) {
							//si hay dos dedos, es acción de rotación y escalado.
							if (event.getPointerCount() == 2) {
								accion_iniciada = 2;
								//guarda las características originales del elemento
								float x1 = event.getX(0) - event.getX(1);
								float y1 = event.getY(0) - event.getY(1);


								separacion_dedos = Math.sqrt(x1 * x1 + y1 * y1);

								double inRads = Math.atan2(x1, y1);

								angulo_dedos = Math.toDegrees(inRads);
								rotacionOriginal = objetoSeleccionado.getAngulo();
								View viewSeleccionado = (View) objetoSeleccionado;
								widthOriginal = viewSeleccionado.getWidth();
								// Kept so a pinch changes only the size and never the aspect of a
								// photo.
								proporcionOriginal = widthOriginal / viewSeleccionado.getHeight();


							}
							//si hay un solo dedo, es acción de traslación. Sólo si ha movido una cierta distancia.
							else {
								float despx = x - mover_xini;
								float despy = y - mover_yini;

								double distancia_recorrida = Math.sqrt(despx * despx + despy * despy);

								// The container width is divided as integers, so a 720 px wide
								// container needs a move of more than 48 px before a drag starts;
								// anything shorter is still treated as a tap on release.
								if (distancia_recorrida > contenedor.getWidth() / 15) accion_iniciada = 1;

							}
						}

						//si ya se había empezado a mover con uno o dos dedos, lo seguimos moviendo.
						if (accion_iniciada == 1 || accion_iniciada == 2) {
							float despx = 0, despy = 0;
							View objeto = (View) objetoSeleccionado;

							//si hay dos dedos, el siguiente punto de centrado del objeto es entre dos dedos.
							if (event.getPointerCount() == 2) {
								float x2 = event.getX(1);
								float y2 = event.getY(1);
								// Centers the object on the point between the fingers: with
								// fingers at x = 100 and 300 and an object 80 wide, the left edge
								// goes to 200/2 + 100 - 40 = 160.
								float puntoX = (x2 - x) / 2 + x - objeto.getWidth() / 2;
								float puntoY = (y2 - y) / 2 + y - objeto.getHeight() / 2;
								objeto.setX(puntoX);
								objeto.setY(puntoY);
							}
							//si no, lo desplazamos lo mismo que el dedo, sin salirse del contenedor.
							else {
								despx = x - mover_xini;
								despy = y - mover_yini;

								// The object may go up to its full width beyond the left or top
								// edge and up to the overlay's width or height to the right or
								// bottom, so it can slide entirely out of view but its position
								// stays bounded.
								int posFinalx = Math.max(-objeto.getWidth(), (int) (mover_objeto_xini + despx));
								int posFinaly = Math.max(-objeto.getHeight(), (int) (mover_objeto_yini + despy));
								posFinalx = Math.min(v.getWidth(), posFinalx);
								posFinaly = Math.min(v.getHeight(), posFinaly);
								objeto.setX(posFinalx);
								objeto.setY(posFinaly);
							}
						}

						//si el movimiento es acción de rotación y escalado, hay que mirar si hay dos dedos.
						if (accion_iniciada == 2) {
							if (event.getPointerCount() == 1) {
								consumido = false;
								break;
							} else {
								float tmpx, tmpy;
								double tmp_separacion;
								double dif_separacion;
								tmpx = event.getX(0) - event.getX(1);
								tmpy = event.getY(0) - event.getY(1);
								tmp_separacion = Math.sqrt(tmpx * tmpx + tmpy * tmpy);
								dif_separacion = tmp_separacion - separacion_dedos;


								View viewSeleccionado = (View) objetoSeleccionado;
								if (viewSeleccionado instanceof EdImageView) {
									// Width grows one pixel per pixel of extra finger distance:
									// from 200 wide with ratio 2, spreading the fingers from 100
									// to 160 px apart gives 260 by 130.
									double nuevoWidth = widthOriginal + dif_separacion;
									viewSeleccionado.setLayoutParams(new FrameLayout.LayoutParams((int) nuevoWidth, (int) (nuevoWidth / proporcionOriginal)));

								}
								// Text scales by the ratio of finger distances instead: a 40 px
								// text with the fingers going from 100 to 160 apart becomes 40 ×
								// 160/100 = 64 px.
								if (viewSeleccionado instanceof EdTextView) {
									((EdTextView) viewSeleccionado).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (tamanyoInicial * ((separacion_dedos + dif_separacion) / separacion_dedos)));
								}

								float x1 = event.getX(0) - event.getX(1);
								float y1 = event.getY(0) - event.getY(1);
								double inRads = Math.atan2(x1, y1);

								//rotamos a partir de la rotación original, sumando la diferencia entre el ángulo inicial y el actual de los dedos.
								double anguloActual = rotacionOriginal + (angulo_dedos - Math.toDegrees(inRads));

								objetoSeleccionado.rotar( anguloActual);
							}
						}
						consumido = true;
					}
				}
				break;
			default:
				break;
		}
		return consumido;
	}

	/**
	 * Ends a gesture: clears the gesture state, brings photos back to full quality and redraws the
	 * frame around the still-selected object.
	 */
	public void finalizarAccion()
	{
		accion_iniciada=0;
		separacion_dedos=0;
		if(objetoSeleccionado instanceof EdImageView)restaurarImgs();
		//Volvemos a seleccionar el objeto para redibujar el cuadro de selección
		seleccionarObjeto(objetoSeleccionado);
	}

	/**
	 * Drops the selection and removes its frame; drawing tools call it before adding their layer.
	 */
	public void herramientaSeleccionar()
	{
		objetoSeleccionado=null;
		if(cuadroSeleccion!=null)
		{
			contenedor.removeView(cuadroSeleccion);
		}
	}


	@Override
	public void onBackPressed() {
		Intent i=new Intent(this,Splash.class);
		startActivity(i);
		finish();
	}


	/**
	 * A null argument only removes the frame and leaves objetoSeleccionado unchanged.
	 */
	public void seleccionarObjeto(ObjetoEditorAcciones oea)
	{
		//borramos el cuadro, si hay
		if(cuadroSeleccion!=null) contenedor.removeView(cuadroSeleccion);
		//seleccionamos el objeto
		if(oea!=null)
		{
			objetoSeleccionado=oea;
			redibujarCuadroSeleccion();
			contenedor.invalidate();
		}
	}

	/**
	 * Builds a new frame matching the selected object's box and angle; it requires
	 * objetoSeleccionado to be non-null.
	 */
	public void redibujarCuadroSeleccion()
	{
		//borramos cuadro si lo hay
		if(cuadroSeleccion!=null) contenedor.removeView(cuadroSeleccion);


		//definimos posiciones y dimensiones
		View v = (View)objetoSeleccionado;
		FrameLayout.LayoutParams lp;
		if(objetoSeleccionado instanceof EdTextView)
		{
			EdTextView etv=(EdTextView)objetoSeleccionado;
			// measure(0, 0) asks for the text's natural size, so the frame fits text resized by a
			// pinch before the next layout has run.
			etv.measure(0,0);
			lp= new FrameLayout.LayoutParams(etv.getMeasuredWidth(),etv.getMeasuredHeight());
		}
		else
		{
			lp= new FrameLayout.LayoutParams(v.getWidth(),v.getHeight());
		}
		// The frame is positioned with margins at the object's current x and y.
		lp.leftMargin=(int)v.getX();
		lp.topMargin=(int)v.getY();

		//dibujamos cuadro discontinuo
		cuadroSeleccion=new SeleccionView(Editor.this, objetoSeleccionado.getAngulo(), Editor.this);
		//dibujamos en el contenedor
		cuadroSeleccion.setLayoutParams(lp);
		contenedor.addView(cuadroSeleccion);
		// The frame is lifted above every other child, including the overlay.
		cuadroSeleccion.bringToFront();

		//indicamos que debe redibujarse
		cuadroSeleccion.postInvalidate();

	}

	/**
	 * Removes the selected object from objetos and from the container, found by its identifier; it
	 * needs a current selection.
	 */
	public void borrarSeleccionado()
	{
		// obtenemos el id del objeto seleccionado
		int idObjetoBorrar = objetoSeleccionado.getIdentificador();
		//obtenemos el objeto a borrar
		View objetoAborrar = contenedor.findViewById(idObjetoBorrar);
		//lo borramos del arraylist de la clase y del contenedor
		objetos.remove(objetoSeleccionado);
		contenedor.removeView(objetoAborrar);
		herramientaSeleccionar();

	}

	/**
	 * Ids run 126, 127, 128 and so on.
	 */
	public int getNextId()
	{
		contador_identificadores++;
		return contador_identificadores;
	}


	public void addCameraPhoto()
	{
		// Gives the camera a file path to write to, so the full photo ends up in RUTA_FOTOS rather
		// than coming back in the result.
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		// fullFilename is set before the camera starts, because onActivityResult reads it to find
		// the photo. It is static, so it is shared by every Editor instance, and kept in the saved
		// state for a new process.
		String nombreFich = System.currentTimeMillis()+".jpg";
		// The file name comes from the current time in milliseconds.
		fullFilename = RUTA_FOTOS+"/" +  nombreFich ;
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(fullFilename)));
		startActivityForResult(cameraIntent, CAMERA_REQUEST);
	}


	public void addGalleryPhoto()
	{
		// Any app that can pick an image may answer; without one, only a short message is shown.
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
		photoPickerIntent.setType("image/*");
		try
		{
			startActivityForResult(photoPickerIntent, 0);
		}
		catch(ActivityNotFoundException ex)
		{
			Toast.makeText(this, "Please install a File Manager.", Toast.LENGTH_SHORT).show();
		}
	}



	// The camera's photo path outlives a restart of the process while the camera is open.
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("fullFilename", fullFilename);
	}

	/**
	 * Camera results are first resized to a new file and then placed on the canvas; gallery
	 * results are turned into a file path first. Any exception in the gallery branch is swallowed,
	 * so nothing is added.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK)
		{
			ruta_redim=redimensionarFoto();
			addFotoLienzo(ruta_redim);

		}

		if (requestCode == 0 && resultCode == RESULT_OK)
		{
			Uri uri = data.getData();
			try
			{
				fullFilename = getPath(this,uri);
				addFotoLienzo(fullFilename);

			}
			catch(Exception e)
			{
			}

		}
	}


	//Añade al lienzo la foto de la ruta indicada
	public void addFotoLienzo(String img)
	{
		// Loads the bitmap at full size from the file path; the overlay is lifted afterwards so
		// touches keep going to transformarImagen rather than to the new photo.
		EdImageView foto =new EdImageView(Editor.this);
		Uri uriFoto = Uri.fromFile(new File(img));
		Bitmap bmpFoto;
		try
		{
			// When loading fails, nothing is added.
			bmpFoto = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uriFoto);
			foto.setImageBitmap(bmpFoto);
		} catch (IOException e) {
			Log.e("","aaa: Error al cargar la foto en el editor desde la uri \""+img+" \". "+e.toString());
			return;
		}


		contenedor.addView(foto);
		objetos.add(foto);
		contenedorEventos.bringToFront();
		contenedor.postInvalidate();
	}




	//Añade al lienzo un sticker a partir de un recurso drawable
	public void addStickerLienzo(int drawable)
	{
		// Stickers come from app drawables and join objetos the same way photos do.
		EdImageView sticker =new EdImageView(Editor.this);
		sticker.setImageResource(drawable);

		contenedor.addView(sticker);
		objetos.add(sticker);
		contenedorEventos.bringToFront();

	}




	/**
	 * The text view is built by the caller and only stacked and registered here.
	 */
	public void addTextoLienzo(EdTextView tv)
	{

		contenedor.addView(tv);
		objetos.add(tv);
		contenedorEventos.bringToFront();
	}




	//Redimensiona la foto de la cámara, la guarda con un nombre nuevo y devuelve la ruta
	public String redimensionarFoto()
	{

		// Scales the camera photo so its shorter side matches the screen: a 3000×4000 photo (ratio
		// 0.75) on a 1080×1920 screen becomes 1080×1440, and a 4000×3000 one (ratio 1.33) becomes
		// 2560×1920.
		Uri imageUri = Uri.fromFile(new File(fullFilename));

		Display display = getWindowManager().getDefaultDisplay();
		int widthScreen = display.getWidth();
		int heightScreen = display.getHeight();
		int ancho;
		int alto;
		// A new name is used, so the camera's original file is kept.
		String nueva_ruta= RUTA_FOTOS+"/"+System.currentTimeMillis()+"_redim.jpg";

		//redimensionamos el bitmap y le asignamos un nuevo nombre
		Bitmap foto;
		try {
			foto = MediaStore.Images.Media.getBitmap(this.getContentResolver(), imageUri);
			//ajusta el lado menor al de la pantalla manteniendo la proporción
			float proporcion = (float)foto.getWidth()/(float)foto.getHeight();
			if(proporcion<1)
			{
				ancho=widthScreen;
				alto=(int)(ancho/proporcion);
			}
			else
			{
				alto=heightScreen;
				ancho=(int)(alto*proporcion);
			}

			Bitmap redimensionada = getResizedBitmap(foto,ancho,alto);


			FileOutputStream out = null;

			try {
				out = new FileOutputStream(nueva_ruta);


				// Written as JPEG at quality 95.
				redimensionada.compress(Bitmap.CompressFormat.JPEG, 95, out);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			finally {
				try
				{
					if (out != null)
					{
						out.close();
					}
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		catch (IOException e){
			Log.e("","aaa: Error obteniendo imagen desde URI");
		}
		// The new path is returned whether or not writing succeeded; if no file exists there,
		// addFotoLienzo fails to load it and adds nothing.
		return nueva_ruta;

	}

	//método que usaremos al hacer la redimensión de la foto
	public Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight)
	{
		int width = bm.getWidth();
		int height = bm.getHeight();

		// Separate x and y scale factors, so the result has exactly the requested size; passing
		// false turns off filtering while scaling.
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;

		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0,width, height, matrix, false);
		return resizedBitmap;
	}



	/**
	 * Order matters: photos go back to full quality and the selection frame is removed before the
	 * container is rendered, so neither the lowered photos nor the frame appear in the picture.
	 * Returns the saved path, or an empty string when writing fails.
	 */
	public String guardarContenido()
	{
		//restauramos la calidad de las imagenes
		restaurarImgs();

		//Borramos el marco seleccionado
		if(cuadroSeleccion!=null)
		{
			herramientaSeleccionar();
		}


		///creación de bitmap
		Bitmap bm = getBitmapFromView(contenedor);



		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Compressed in memory first, then written in one call.
		bm.compress(Bitmap.CompressFormat.JPEG, 95, bytes);


		String rutaFoto=RUTA_FOTOS + File.separator + "saved_"+System.currentTimeMillis() +".jpg";
		File f = new File(rutaFoto);
		String res="";
		try {
			f.createNewFile();
			FileOutputStream fo = new FileOutputStream(f);
			fo.write(bytes.toByteArray());
			fo.close();
			res = rutaFoto;
			Toast.makeText(Editor.this, "Picture saved!", Toast.LENGTH_LONG).show();
			// The file is handed to the media scanner so gallery apps can list it; the completion
			// callback does nothing.
			MediaScannerConnection.scanFile(Editor.this,
					new String[] { res }, null,
					new MediaScannerConnection.OnScanCompletedListener() {
						public void onScanCompleted(String path, Uri uri) {

						}

					});

		} catch (IOException e) {
			Toast.makeText(Editor.this, "Error saving picutre", Toast.LENGTH_LONG).show();
		}

		return res;
	}






    //Método que pasa a bitmap un view
    public static Bitmap getBitmapFromView(View view) {
        //Define a bitmap with the same size as the view
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),Bitmap.Config.ARGB_8888);
        //Bind a canvas to it
        Canvas canvas = new Canvas(returnedBitmap);
        //Get the view's background
        Drawable bgDrawable = view.getBackground();
        // A new ARGB bitmap the size of the view is filled with the view's background, or white
        // when there is none, so areas nothing covers come out white; then the view and all its
        // children are drawn over it.
        if (bgDrawable!=null) {
            //has background drawable, then draw it on the canvas
            bgDrawable.draw(canvas);
        }   else{
            //does not have background drawable, then draw white background on the canvas
            canvas.drawColor(Color.WHITE);
        }
        // draw the view on the canvas
        view.draw(canvas);
        //return the bitmap
        return returnedBitmap;
    }





	/**
	 * Calls setLow on every photo and sticker child.
	 */
	public void imgsToLow()
	{
		int numChilds = contenedor.getChildCount();
		for (int i=0;i<numChilds;i++)
		{
			if (contenedor.getChildAt(i) instanceof EdImageView)
			{
				((EdImageView)contenedor.getChildAt(i)).setLow();
			}
		}
	}

	/**
	 * Calls setOriginal on every photo and sticker child, the reverse of imgsToLow.
	 */
	public void restaurarImgs()
	{

		int numChilds = contenedor.getChildCount();
		for (int i=0;i<numChilds;i++)
		{
			if (contenedor.getChildAt(i) instanceof EdImageView)
			{
				((EdImageView)contenedor.getChildAt(i)).setOriginal();
			}
		}

	}






	public void compartir(String nImg)
	{
		// Builds a file URI from the raw saved path and offers it to any app that accepts
		// image/jpg through the system chooser.
		Uri imagen = Uri.parse("file://" + nImg);

		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("image/jpg");
		intent.putExtra(Intent.EXTRA_STREAM, imagen);
		startActivity(Intent.createChooser(intent, "Share"));
	}



	/**
	 * For content URIs, reads the "_data" column of the first row; for file URIs, returns the path
	 * part. Any other scheme, an empty result or an exception during the query all give null.
	 */
	public static String getPath(Context context, Uri uri) throws URISyntaxException {
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			String[] projection = { "_data" };
			Cursor cursor = null;

			try {
				cursor = context.getContentResolver().query(uri, projection, null, null, null);
				int column_index = cursor.getColumnIndexOrThrow("_data");
				if (cursor.moveToFirst()) {
					return cursor.getString(column_index);
				}
			} catch (Exception e) {
				// se ignora y se devuelve null
			} finally {
				if (cursor != null) cursor.close();
			}
		}
		else if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}

		return null;
	}



	/**
	 * Asks the current layer to undo a stroke first; when it returns false, the layer itself is
	 * removed and the previous one becomes current. For example, with layers [A, B] and nothing
	 * left to undo in B, B is dropped and A becomes current. When the last layer goes,
	 * drawViewActual still points at the removed view.
	 */
	public void deshacer()
	{
		if(!drawViewActual.deshacer())
		{
			if(drawViewsList.size()>0)
			{
				contenedor.removeView(drawViewActual);
				// Assumes drawViewActual is the last entry, which holds because every tool button
				// both appends its layer and makes it current.
				drawViewsList.remove(drawViewsList.size()-1);
				if(drawViewsList.size()>0)drawViewActual=drawViewsList.get(drawViewsList.size()-1);
			}
		}

	}



	/**
	 * Same steps as the pencil button, but uses tool 1 and leaves the submenus as they are.
	 */
	public void seleccionarPincel()
	{

		herramientaSeleccionar();
		herramienta_seleccionada=1;

		drawViewActual=new DrawView(Editor.this);
		drawViewActual.setHerramienta(1);

		contenedor.addView(drawViewActual);
		drawViewsList.add(drawViewActual);
		imgsToLow();
	}


	public float getTamanyoTrazo()
	{
		return tamanyoTrazo;
	}

	public void setTamanyoTrazo(float tt)
	{
		tamanyoTrazo = tt;
	}


	/**
	 * Only stores the value; the current layer's color is set separately by the swatch handlers.
	 */
	public void setColor(String c)
	{
		colorSeleccionado=c;
	}


	public String getColor()
	{
		return colorSeleccionado;
	}

	/**
	 * Container size in pixels, which is 0 until the first layout pass.
	 */
	public int getContenedorWidth()
	{
		return contenedor.getWidth();
	}


	public int getContenedorHeight()
	{
		return contenedor.getHeight();
	}


	public void desseleccionarColores()
	{

	}


	/**
	 * Closes the nested panels and then the main submenu.
	 */
	public void ocultarTodo()
	{
		ocultarSubmenus();
		submenu.setVisibility(View.GONE);
	}

	public void ocultarSubmenus()
	{
		subsubmenu.setVisibility(View.GONE);
		submenu_colores.setVisibility(View.GONE);
		submenu_tamanyo.setVisibility(View.GONE);
	}





}
