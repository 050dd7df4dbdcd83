/*
 * Keeps a process-wide table of UI style values, indexed by the CLO_ constants and filled by
 * selectSkin for one of two skins. initialize selects the first skin; getColor then reads from the
 * table, and getSkinId reports which skin is active. All state is static, so a skin change is seen
 * by every caller. Most slots hold numeric colour values, but the two background slots
 * CLO_BACKGROUND_STANDARD and CLO_BACKGROUND_DIMMED hold R.drawable resource ids, and callers must
 * treat them as such.
 */
package com.BRADALOR.Lib.Grx;

import com.BRADALOR.BTStudio.R;

public class GrxStyler
{
  public static final int CLO_BACKGROUND_STANDARD  = 1;
  public static final int CLO_FOREGROUND_STANDARD  = 2;
  public static final int CLO_FOREGROUND_BRIGHT    = 3;
  public static final int CLO_FOREGROUND_DIMMED    = 4;
  public static final int CLO_FOCUS                = 5;
  public static final int CLO_BORDER               = 6;
  public static final int CLO_FOREGROUND_TEXTEDITOR = 7;
  public static final int CLO_BACKGROUND_TEXTEDITOR = 8;
  public static final int CLO_FOREGROUND_SELECTION = 9;
  public static final int CLO_BACKGROUND_SELECTION = 10;
  public static final int CLO_BACKGROUND_DIMMED    = 11;
  public static final int CLO_FOREGROUND_IMPORTANT = 12;
  public static final int CLO_FOREGROUND_ERROR     = 13;
  public static final int CLO_BACKGROUND_WARNING   = 14;
  public static final int CLO_BACKGROUND_ERROR     = 15;
  public static final int CLO_FOREGROUND_SCROLLBAR = 16;
  public static final int CLO_BACKGROUND_SCROLLBAR = 17;
  
  /**
   * Must equal the highest CLO_ index, because both the table size and the bounds check in
   * getColor use it; a new constant above 17 also needs CLO_LAST raised.
   */
  public static final int CLO_LAST = 17;
  
  public static final int SKIN_TURNPIKE = 0;
  public static final int SKIN_MANUALMODE = 1;
  /**
   * Upper bound for selectSkin; a skin id above it is replaced by 0.
   */
  private static final int LAST_SKIN = 1;
  
  private static int m_skin = 0;
  private static boolean m_initialized = true;
  
  /**
   * Sized CLO_LAST + 1 so the 1-based constants index it directly. Index 0 is never filled and
   * reads as 0, and every slot is 0 until selectSkin runs.
   */
  private static int[] m_colors = new int[CLO_LAST+1];
  

  // =================================================================  
  public static void initialize()
  // =================================================================
  {
    m_initialized = true;
    selectSkin(SKIN_TURNPIKE);
  }

  // =================================================================
  public static void selectSkin(int skinId)
  // =================================================================
  {
    m_skin = skinId;
    // An out-of-range id is stored as 0, so getSkinId afterwards reports 0 rather than the
    // requested id.
    if (m_skin < 0 || m_skin > LAST_SKIN) 
    {
      m_skin = 0;
    }

    switch (m_skin)
    {
      case 0: // SKIN_TURNPIKE
      {
        // Resource id, not a colour value.
        m_colors[CLO_BACKGROUND_STANDARD  ] = R.drawable.app_bg;
        m_colors[CLO_FOREGROUND_STANDARD  ] = 0xF79239;
        m_colors[CLO_FOREGROUND_BRIGHT    ] = 0xFFFFCC;
        m_colors[CLO_FOREGROUND_DIMMED    ] = 0xAAAAAA;
        m_colors[CLO_FOCUS                ] = 0xF79239;
        m_colors[CLO_BORDER               ] = 0x000000;
        m_colors[CLO_BACKGROUND_TEXTEDITOR] = 0xFFFFFF;
        m_colors[CLO_FOREGROUND_TEXTEDITOR] = 0x000000;
        m_colors[CLO_BACKGROUND_SELECTION ] = 0x2020E0;
        m_colors[CLO_FOREGROUND_SELECTION ] = 0xFFFFCC; 
        m_colors[CLO_BACKGROUND_DIMMED    ] = R.drawable.bg_top;
        m_colors[CLO_FOREGROUND_IMPORTANT ] = 0xFFFF00;
        m_colors[CLO_FOREGROUND_ERROR     ] = 0xFF0000;
        m_colors[CLO_BACKGROUND_WARNING   ] = 0x0000AA;
        m_colors[CLO_BACKGROUND_ERROR     ] = 0xCC0000;
        m_colors[CLO_FOREGROUND_SCROLLBAR] = 0xFFFFFF;
        m_colors[CLO_BACKGROUND_SCROLLBAR] = 0x000055;
      }
      break;


      case 1: // SKIN_MANUALMODE
      {
        // Resource id for this skin's background, not a colour value.
        m_colors[CLO_BACKGROUND_STANDARD  ] = R.drawable.app_bg_manual;
        m_colors[CLO_FOREGROUND_STANDARD  ] = 0x000000;
        m_colors[CLO_FOREGROUND_BRIGHT    ] = 0x0000FF;
        m_colors[CLO_FOREGROUND_DIMMED    ] = 0x666666;
        m_colors[CLO_FOCUS                ] = 0xF79239;
        m_colors[CLO_BORDER               ] = 0x000000;
        m_colors[CLO_BACKGROUND_TEXTEDITOR] = 0xFFFFFF;
        m_colors[CLO_FOREGROUND_TEXTEDITOR] = 0x000000;
        m_colors[CLO_BACKGROUND_SELECTION ] = 0x2020E0;
        m_colors[CLO_FOREGROUND_SELECTION ] = 0xFFFFCC; 
        m_colors[CLO_BACKGROUND_DIMMED    ] = R.drawable.bg_top_manual;
        m_colors[CLO_FOREGROUND_IMPORTANT ] = 0x00AA00;
        m_colors[CLO_FOREGROUND_ERROR     ] = 0xFF0000;
        m_colors[CLO_BACKGROUND_WARNING   ] = 0x0000AA;
        m_colors[CLO_BACKGROUND_ERROR     ] = 0xCC0000;
        m_colors[CLO_FOREGROUND_SCROLLBAR] = 0xFFFFFF;
        m_colors[CLO_BACKGROUND_SCROLLBAR] = 0x005500;
      }
      break;
    }
  }
  
  // =================================================================  
  public static int getSkinId()
  // =================================================================
  {
    return m_skin;
  }

  // =================================================================  
  public static int getColor(int type)
  // =================================================================
  {
    // A type outside 0..CLO_LAST returns the grey fallback 0xAAAAAA instead of throwing; e.g.
    // getColor(18) or getColor(-1).
    if (!m_initialized || type < 0 || type > CLO_LAST)
    {
      return 0xAAAAAA;
    }
    else
    {
      return m_colors[type];
    }
  }
  
}
