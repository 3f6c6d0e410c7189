final class Point
{
    // coordinates
    public int x;
    public int y;
        
    public Point(World world, int x, int y)
    {
        this.x = x;
        this.y = y;
    }
}
