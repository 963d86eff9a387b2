/*
 * Draws line-only 3D effects (helices, rings, webs, a fire rope with steam and a cylindrical cage
 * lattice) by feeding vertex pairs through line() into one VertexConsumer under the caller's
 * PoseStack. A renderer gets the consumer from buffer(), pushes and positions its pose, then calls
 * the shape methods, and every point is relative to the pose origin. The shapes that take a
 * direction normalize it, fall back to a fixed axis when it is nearly zero, and build two
 * perpendicular axes from it. They switch the helper vector when the direction is nearly vertical.
 * Time arguments in ticks drive the spin, sway and flicker.
 */
package net.mcreator.umpremake.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class ItoMathVisuals {
    private ItoMathVisuals() {}
    /**
     * Each call writes exactly two vertices with the same colour and a fixed upward normal, both
     * placed through the current pose, and every shape below is built only from such segments.
     */
    public static void line(PoseStack s, VertexConsumer v, Vec3 a, Vec3 b, float r, float g, float b2, float al) {
        PoseStack.Pose pose = s.m_85850_();
        v.m_252986_(pose.m_252922_(), (float)a.f_82479_, (float)a.f_82480_, (float)a.f_82481_).m_85950_(r,g,b2,al).m_252939_(pose.m_252943_(), 0,1,0).m_5752_();
        v.m_252986_(pose.m_252922_(), (float)b.f_82479_, (float)b.f_82480_, (float)b.f_82481_).m_85950_(r,g,b2,al).m_252939_(pose.m_252943_(), 0,1,0).m_5752_();
    }
    /**
     * All helpers write through the consumer returned here for a single fixed render type, so
     * renderers fetch it once and pass it to every draw call.
     */
    public static VertexConsumer buffer(MultiBufferSource buffer) { return buffer.m_6299_(RenderType.m_110504_()); }
    public static void face(PoseStack s, Vec3 dir) {
        // Rotates the pose so local -Z points along dir; a near-zero dir falls back to -Z itself,
        // which leaves the pose unrotated.
        Vec3 d = dir.m_82556_() < 0.001D ? new Vec3(0,0,-1) : dir.m_82541_();
        s.m_252781_(new Quaternionf().rotationTo(new Vector3f(0,0,-1), new Vector3f((float)d.f_82479_,(float)d.f_82480_,(float)d.f_82481_)));
    }
    public static void helix(PoseStack s, VertexConsumer v, Vec3 dir, double length, double radius, double phase, float r, float g, float b) {
        Vec3 d = dir.m_82541_(); Vec3 up = Math.abs(d.f_82480_)>0.9 ? new Vec3(1,0,0) : new Vec3(0,1,0); Vec3 n = d.m_82537_(up).m_82541_(); Vec3 o = n.m_82537_(d).m_82541_(); Vec3 prev = Vec3.f_82478_;
        // 49 points over t from 0 to 1 give 48 segments spanning 8π radians, which is four turns;
        // the radius tapers linearly to 30% at the far end, so a radius of 0.13 ends at 0.039.
        for(int i=0;i<=48;i++){ double t=i/48.0; double a=phase+t*Math.PI*8; Vec3 p=d.m_82490_(t*length).m_82549_(n.m_82490_(Math.cos(a)*radius*(1.0-t*0.7))).m_82549_(o.m_82490_(Math.sin(a)*radius*(1.0-t*0.7))); if(i>0) line(s,v,prev,p,r,g,b,0.95f); prev=p; }
    }
    public static void ring(PoseStack s, VertexConsumer v, double radius, double y, int points, float r, float g, float b) {
        // The loop closes because i runs up to points, where the angle 2π repeats the first point;
        // points=32 yields 32 segments in the horizontal plane at height y.
        Vec3 prev=null; for(int i=0;i<=points;i++){ double a=i*Math.PI*2/points; Vec3 p=new Vec3(Math.cos(a)*radius,y,Math.sin(a)*radius); if(prev!=null) line(s,v,prev,p,r,g,b,0.90f); prev=p; }
    }

    public static void orientedRing(PoseStack s, VertexConsumer v, Vec3 dir, double radius, double centerDistance, int points, float r, float g, float b) {
        Vec3 d = dir.m_82556_() < 0.001D ? new Vec3(0,0,-1) : dir.m_82541_();
        Vec3 up = Math.abs(d.f_82480_) > 0.92D ? new Vec3(1,0,0) : new Vec3(0,1,0);
        Vec3 n = d.m_82537_(up).m_82541_();
        Vec3 o = n.m_82537_(d).m_82541_();
        Vec3 prev = null;
        for(int i=0;i<=points;i++) {
            double a = i*Math.PI*2/points;
            // The circle lies in the plane across d, centred d*centerDistance from the origin.
            Vec3 p = d.m_82490_(centerDistance).m_82549_(n.m_82490_(Math.cos(a)*radius)).m_82549_(o.m_82490_(Math.sin(a)*radius));
            if(prev != null) line(s,v,prev,p,r,g,b,0.90f);
            prev = p;
        }
    }

    public static void orientedRing(PoseStack s, VertexConsumer v, Vec3 dir, double radius, double centerDistance, int points, float r, float g, float b, Vec3 centerPoint) {
        Vec3 d = dir.m_82556_() < 0.001D ? new Vec3(0,0,-1) : dir.m_82541_();
        Vec3 up = Math.abs(d.f_82480_) > 0.92D ? new Vec3(1,0,0) : new Vec3(0,1,0);
        Vec3 n = d.m_82537_(up).m_82541_();
        Vec3 o = n.m_82537_(d).m_82541_();
        Vec3 prev = null;
        for(int i=0;i<=points;i++) {
            double a = i*Math.PI*2/points;
            // This overload centres the circle at centerPoint instead of along d.
            Vec3 p = centerPoint.m_82549_(n.m_82490_(Math.cos(a)*radius)).m_82549_(o.m_82490_(Math.sin(a)*radius));
            if(prev != null) line(s,v,prev,p,r,g,b,0.90f);
            prev = p;
        }
    }
    public static void spiderweb(PoseStack s, VertexConsumer v, Vec3 centerDirection, double radius, int spokes, int rings, float r, float g, float b, float a) {
        Vec3 centerDir = centerDirection.m_82556_() < 0.001D ? new Vec3(0,0,1) : centerDirection.m_82541_();
        Vec3 up = Math.abs(centerDir.f_82480_) > 0.92D ? new Vec3(1,0,0) : new Vec3(0,1,0);
        Vec3 x = centerDir.m_82537_(up).m_82541_();
        Vec3 y = x.m_82537_(centerDir).m_82541_();

        for(int i=0;i<spokes;i++) {
            double ang = i*Math.PI*2/spokes;
            Vec3 end = x.m_82490_(Math.cos(ang)*radius).m_82549_(y.m_82490_(Math.sin(ang)*radius));
            line(s,v,Vec3.f_82478_,end,r,g,b,a);
        }
        for(int ring=1; ring<=rings; ring++) {
            // Dividing by rings+1 keeps every ring inside the spoke tips: radius 3 with 2 rings
            // puts rings at 1 and 2.
            double rr = radius*ring/(rings+1);
            Vec3 prev = null;
            // Each ring gets at least 16 points, and more when there are many spokes: 6 spokes
            // give 16 and 12 spokes give 24.
            int pts = Math.max(16, spokes*2);
            for(int i=0;i<=pts;i++) {
                double ang = i*Math.PI*2/pts;
                Vec3 p = x.m_82490_(Math.cos(ang)*rr).m_82549_(y.m_82490_(Math.sin(ang)*rr));
                if(prev != null) line(s,v,prev,p,r,g,b,a);
                prev = p;
            }
        }
    }

    // Fixed ember colours for the fire-rope.
    public static final float[] EMBER      = {1.00f, 0.42f, 0.08f}; // hot orange — strands
    public static final float[] EMBER_CORE = {1.00f, 0.85f, 0.45f}; // near-white hot centre — core shaft
    public static final float[] EMBER_DEEP = {0.72f, 0.16f, 0.03f}; // dark red-orange

    /**
     * The fire-rope: a single glowing straight core shaft (EMBER_CORE) with EMBER strands corkscrewing
     * around it. {@code axis} = the core direction; {@code length} = shown length; {@code bundleR} = strand
     * weave radius around the core; {@code t} = ticks, spun + flickered.
     */
    public static void ropeBundle(PoseStack s, VertexConsumer v, Vec3 axis, double length, double bundleR, int strands, double t) {
        Vec3 d = axis.m_82556_() < 0.001D ? new Vec3(0,0,-1) : axis.m_82541_();
        Vec3 up = Math.abs(d.f_82480_) > 0.9D ? new Vec3(1,0,0) : new Vec3(0,1,0);
        Vec3 n = d.m_82537_(up).m_82541_();
        Vec3 o = n.m_82537_(d).m_82541_();
        // Fire-strands corkscrew around the core at evenly spaced phase offsets, each with its own flicker.
        for(int k=0;k<strands;k++) {
            // The phase spins 2.2 radians per tick and spaces the strands evenly, so 3 strands sit
            // 2π/3 apart.
            double base = t * 2.2 + k * (Math.PI*2/Math.max(1,strands));
            // This brightness multiplier stays between 0.6 and 1.0.
            float flick = 0.8f + 0.2f * (float)Math.sin(t*21.0 + k*2.4); // per-strand flicker
            Vec3 prev=null; int segs=40;
            for(int i=0;i<=segs;i++){
                double u=(double)i/segs;
                // Dense ~5-turn corkscrew — the flame weave.
                double ang=base + u*Math.PI*10.0;
                // Unlike helix(), the strand radius stays constant along the whole length.
                Vec3 p=d.m_82490_(u*length).m_82549_(n.m_82490_(Math.cos(ang)*bundleR)).m_82549_(o.m_82490_(Math.sin(ang)*bundleR));
                if(prev!=null) line(s,v,prev,p,EMBER[0]*flick,EMBER[1]*flick,EMBER[2]*flick,0.95f);
                prev=p;
            }
        }
        // Central glowing core (EMBER_CORE).
        Vec3 prev=null; int steps=24;
        // The core is a straight run from the origin along d out to length, split into 24
        // segments.
        for(int i=0;i<=steps;i++){
            double u=(double)i/steps;
            Vec3 p=d.m_82490_(u*length);
            if(prev!=null) line(s,v,prev,p,EMBER_CORE[0],EMBER_CORE[1],EMBER_CORE[2],0.95f);
            prev=p;
        }
    }

    /** Wispy steam rising off the rope. */
    public static void steam(PoseStack s, VertexConsumer v, Vec3 axis, double length, double t, int wisps) {
        Vec3 d = axis.m_82556_() < 0.001D ? new Vec3(0,0,-1) : axis.m_82541_();
        for(int k=0;k<wisps;k++){
            // For non-negative t both fractions wrap into [0,1): a wisp crosses the rope every 10
            // ticks and completes a rise about every 2.2 ticks, and each wisp has its own offsets.
            double u=(t*0.10+k*0.37)%1.0; // drift along the rope
            double rise=(t*0.45+k*1.7)%1.0; // and rise
            Vec3 base=d.m_82490_(u*length);
            // The lift is along world up whatever the axis is; p1 sits 0.35 above p0 and sways up
            // to 0.07 sideways in x.
            Vec3 p0=base.m_82549_(new Vec3(0,0.15+rise*0.8,0));
            Vec3 p1=base.m_82549_(new Vec3(0.07*Math.sin(t*3.0+k*2.0),0.5+rise*0.8,0));
            // Alpha falls from 0.30 when rise is 0 toward 0 as rise approaches 1.
            float a=0.30f*(1f-(float)rise); // fades as it rises
            line(s,v,p0,p1,0.85f,0.85f,0.90f,a);
        }
    }

    /**
     * Default lattice: vertical bars around the circumference, horizontal banding rings and crossing
     * chords across the top.
     */
    public static void lattice(PoseStack s, VertexConsumer v, double radius, double height, double t) {
        latticeColored(s, v, radius, height, t, new float[]{1.00f, 0.18f, 0.62f}); // vivid fuchsia
    }

    /**
     * Lattice with a custom base color. The lighter ring and top-chord colors are lerped from
     * {@code base} toward white (+0.45 / +0.80), so they follow the given color.
     */
    public static void latticeColored(PoseStack s, VertexConsumer v, double radius, double height, double t, float[] base) {
        float br=base[0], bg=base[1], bb=base[2];          // the theme color
        // For the default fuchsia, green 0.18 becomes 0.549 in the rings and 0.836 in the chords.
        float lr=br+(1f-br)*0.45f, lg=bg+(1f-bg)*0.45f, lb=bb+(1f-bb)*0.45f; // ring color
        float wr=br+(1f-br)*0.80f, wg=bg+(1f-bg)*0.80f, wb=bb+(1f-bb)*0.80f; // top chord color

        // Vertical bars, slowly turning, with a small per-bar sway at the top.
        int mullions=Math.max(12,Math.min(36,(int)(radius*2.2)));
        // The bar count is radius*2.2 clamped to 12..36: radius 5 gives 12, radius 10 gives 22 and
        // radius 20 gives 36.
        for(int i=0;i<mullions;i++){
            double a=i*Math.PI*2/mullions + t*0.015;
            Vec3 base2=new Vec3(Math.cos(a)*radius,0,Math.sin(a)*radius);
            // The angle of the top end sways by up to 0.18 radians, and each bar's phase is offset
            // by its index.
            Vec3 top=new Vec3(Math.cos(a + 0.18*Math.sin(t*0.04+i))*radius,height,Math.sin(a + 0.18*Math.sin(t*0.04+i))*radius);
            line(s,v,base2,top,br,bg,bb,0.9f);
        }

        // Horizontal banding rings, slightly narrowing toward the top.
        int bands=Math.max(3,(int)(height/2.2));
        // bands is height/2.2 but at least 3, and bands+1 rings run from 0 to height: height 11
        // gives 5 bands and 6 rings.
        for(int b=0;b<=bands;b++){
            // Each ring is 2.5% narrower than the one below it, so ring 4 sits at 90% of the
            // radius.
            double rr=radius*(1.0-0.025*b);
            ring(s,v,rr,b*height/bands,32,lr,lg,lb);
        }

        // Four chords across the top, crossing through the centre.
        for(int j=0;j<4;j++){
            double a=j*Math.PI/2+t*0.01;
            Vec3 v2=new Vec3(Math.cos(a)*radius,height,Math.sin(a)*radius);
            // Each chord runs from its rim point through the centre to the opposite rim point, so
            // chords j and j+2 cover the same diameter.
            line(s,v,v2,new Vec3(-v2.f_82479_,height,-v2.f_82481_),wr,wg,wb,0.9f);
        }
    }
}
