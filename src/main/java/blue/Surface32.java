/*
 * Holds one log as rows of 32 Point2F points, one row per ring, with 12*scansPerTwoFeet+1 rows
 * allocated. ringCount is the index of the last filled ring and is -1 when empty; fillRing
 * advances it and newLog resets it. stepSize, iToZ and zToI convert between ring index and
 * distance at 24/scansPerTwoFeet per ring.
 */
package blue;

/**
 * Stores a log as rings of 32 points each
 */
public class Surface32
{
    Point2F[][] log;
    int ringCount;
    int scansPerTwoFeet;
    int id;

    public Surface32()
    {
        ringCount = -1;
        scansPerTwoFeet = 8;
        id = -1;
        createDataStorage();
    }


    public Surface32(int scans2ft)
    {
        ringCount = -1;
        scansPerTwoFeet = scans2ft;
        id = -1;
        createDataStorage();
    }

    void createDataStorage()
    {
        // With the default 8 scans per two feet this gives 97 rows, enough for ring indices 0 to
        // 96.
        log = new Point2F[12*scansPerTwoFeet+1][32];

        for (int i=0; i < 12*scansPerTwoFeet+1; i++)
          for (int j=0; j < 32; j++)
            log[i][j] = new Point2F(0.0f,0.0f);
    }

    public void threeOClock()
    {
        for (int i=0; i <= ringCount; i++)
        {
            System.out.println("log["+i+"][0].x = "+log[i][0].x);
        }
    }

    public void setScansPerTwoFeet(int i)
    {
        scansPerTwoFeet = i;
        // Reallocates every row, so existing points are lost, but ringCount is left unchanged.
        createDataStorage();
    }

    public void fillRing(Point2F[] column)
    {
        // Advances the count first, so the first call after newLog fills row 0.
        ringCount++;
        int i = ringCount;
	for (int j = 0; j < 32; j++)
	    log[i][j] = new Point2F(column[j]);
    }



    public void newLog()
    {
        ringCount = -1;
    }

    public int logMaxI()
    {
        return ringCount;
    }

    public Point2F[][] dataArray()
    {
        return log;
    }

    public float stepSize()
    {
        // With 8 scans per two feet each ring is 3.0 units apart.
        return (float) (24.0/scansPerTwoFeet);
    }

    public float iToZ(int i)
    {
        return i * stepSize();
    }

    public float zToI(float z)
    {
        // Truncates before returning, e.g. z=10 with a step of 3 gives 3.0.
        return (int) (z/stepSize());
    }

    public int getId()
    {
        return id;
    }

    public void setId(int in)
    {
        id = in;
    }


/*
 * The following return a fixed placeholder value
 */	
	public float Left(float x, int i) {
		float nonsense = 3.1415927F;
		return nonsense;
	}

   	public float Top(float x, int i) {
		float nonsense = 3.1415927F;
		return nonsense;
	}

	public float Right(float x, int i)
	{
		float nonsense = 3.1415927F;
		return nonsense;
	}
	
	public float Bottom(float x, int i) {
		float nonsense = 3.1415927F;
		return nonsense;
	}


}
